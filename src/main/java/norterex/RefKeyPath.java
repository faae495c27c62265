package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** A path inside one repository: the repository's key and the repository-relative range. */
public final class RefKeyPath {

    private final RepoKey repo;
    private final Range range;

    public RefKeyPath(@NotNull RepoKey repo, @NotNull Range range) {
        this.repo = repo;
        this.range = range;
    }

    @NotNull
    public static RefKeyPath keyOf(@NotNull Path root, @NotNull Range range) {
        return new RefKeyPath(new RepoKey(root), range);
    }

    /** The absolute path as the file system writes it. */
    @NotNull
    public static String toDisplayName(@NotNull RefKeyPath key) {
        return key.getPath().toString();
    }

    /** The file name: the last segment of the path, the repository's folder name for its root. */
    @NotNull
    public String getName() {
        return range.isRoot() ? getPath().getFileName().toString() : range.getName();
    }

    @NotNull
    public RepoKey getRepo() {
        return repo;
    }

    @NotNull
    public Range getRange() {
        return range;
    }

    /** The absolute path in the file system. */
    @NotNull
    public Path getPath() {
        return repo.resolvePath(range);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RefKeyPath && repo.equals(((RefKeyPath) o).repo) && range.equals(((RefKeyPath) o).range);
    }

    @Override
    public int hashCode() {
        return repo.hashCode() * 31 + range.hashCode();
    }

    @Override
    public String toString() {
        return repo + ":" + range;
    }
}
