package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How a remote is configured: its URL, whether it takes part in fetch and pull, and for SVN remotes the `svn-remote.<id>` it is. */
public final class RemoteConfig {
    @Nullable
    private final SvnLocation location;
    private final String url;
    private final boolean enabled;

    public RemoteConfig(@Nullable SvnLocation location, @NotNull String url, boolean enabled) {
        this.location = location;
        this.url = url;
        this.enabled = enabled;
    }

    /** The configuration of a git remote: enabled unless it is excluded from fetching (remote.&lt;name&gt;.skipFetchAll). */
    @NotNull
    public static RemoteConfig of(@NotNull RefInfo remote) {
        return new RemoteConfig(null, remote.getUrl(), !remote.isExcluded());
    }

    /** The SVN remote, null for git remotes. */
    @Nullable
    public SvnLocation getLocation() {
        return location;
    }

    @NotNull
    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return (location != null ? location + " " : "") + url;
    }
}
