package norterex;

import org.jetbrains.annotations.NotNull;

/** The SVN remote (`svn-remote.<id>`) a git-svn repository works with. */
public final class RemoteConfig {
    private final SvnLocation location;
    private final String url;

    public RemoteConfig(@NotNull SvnLocation location, @NotNull String url) {
        this.location = location;
        this.url = url;
    }

    @NotNull
    public SvnLocation getLocation() {
        return location;
    }

    /** `svn-remote.<id>.url`. */
    @NotNull
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return location + " (" + url + ")";
    }
}
