package norterex;

import org.jetbrains.annotations.NotNull;

/** A git-svn remote of a repository (an svn-remote.&lt;id&gt; section). */
public final class SvnRemote {
    private final SvnLocation location;

    public SvnRemote(@NotNull SvnLocation location) {
        this.location = location;
    }

    @NotNull
    public SvnLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
