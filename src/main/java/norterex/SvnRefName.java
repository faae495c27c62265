package norterex;

import org.jetbrains.annotations.NotNull;

/** The repository path of an SVN ref (e.g. `/project/branches/x`), optionally at a revision. */
public final class SvnRefName {
    private final String path;
    private final long revision;

    private SvnRefName(@NotNull String path, long revision) {
        this.path = path;
        this.revision = revision;
    }

    /** The ref at the head revision. */
    @NotNull
    public static SvnRefName of(@NotNull Object path) {
        return new SvnRefName(path.toString(), -1);
    }

    @NotNull
    public static SvnRefName of(@NotNull Object path, long revision) {
        return new SvnRefName(path.toString(), revision);
    }

    /** The revision, -1 for the head revision. */
    public long getRevision() {
        return revision;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SvnRefName && ((SvnRefName) o).path.equals(path) && ((SvnRefName) o).revision == revision;
    }

    @Override
    public int hashCode() {
        return path.hashCode() * 31 + Long.hashCode(revision);
    }

    @Override
    public String toString() {
        return path;
    }
}
