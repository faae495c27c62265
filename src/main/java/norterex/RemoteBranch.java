package norterex;

import org.jetbrains.annotations.NotNull;

/** The SVN remote a git-svn repository fetches from (`svn-remote.<id>`). */
public final class RemoteBranch {
    private final SvnLocation location;

    public RemoteBranch(@NotNull SvnLocation location) {
        this.location = location;
    }

    @NotNull
    public RemoteName getRemote() {
        return new RemoteName(location.toString());
    }

    /** The SVN remote's id, what `git svn fetch` is given. */
    @NotNull
    public SvnLocation getUrl() {
        return location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
