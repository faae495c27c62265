package norterex;

import org.jetbrains.annotations.NotNull;

/** The id of an SVN remote of a git-svn repository (the `<id>` of `svn-remote.<id>.*`); `svn` unless configured otherwise. */
public final class SvnLocation {
    public static final SvnLocation DEFAULT = new SvnLocation("svn");

    private final String id;

    public SvnLocation(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SvnLocation && ((SvnLocation) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
