// Stands in for the svngitkit authentication hook: the SVN credentials, handed to SVNKit as its authentication manager.
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public final class SvnAuthProvider {
    @Nullable
    private final String userName;
    @Nullable
    private final String password;

    public SvnAuthProvider(@Nullable String userName, @Nullable String password) {
        this.userName = userName;
        this.password = password;
    }

    @Nullable
    public String getUserName() {
        return userName;
    }

    /** SVNKit's manager: these credentials first, then those Subversion keeps in ~/.subversion. */
    @NotNull
    public ISVNAuthenticationManager createAuthenticationManager() {
        return SVNWCUtil.createDefaultAuthenticationManager(SVNWCUtil.getDefaultConfigurationDirectory(), userName,
                password != null ? password.toCharArray() : null, true);
    }
}
