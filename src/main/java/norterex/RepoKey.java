package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Identifies a repository by its root (working tree) directory. */
public class RepoKey {

    private final Path path;

    public RepoKey(@NotNull Path path) {
        this.path = path;
    }

    /** The key of the submodule at {@code range} inside the repository {@code parent}. */
    @NotNull
    public static RepoKey forSubmodule(@NotNull RepoKey parent, @NotNull Range range) {
        return new RepoKey(parent.resolvePath(range));
    }

    /** Where this repository lies inside the repository {@code parent}; null if it is not below it. */
    @Nullable
    public Range findSubmodule(@NotNull RepoKey parent) {
        if (!path.startsWith(parent.path) || path.equals(parent.path)) {
            return null;
        }
        return Range.of(parent.path.relativize(path).toString());
    }

    public static boolean isSameRepo(@Nullable RepoKey first, @Nullable RepoKey second) {
        return Objects.equals(first, second);
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    @NotNull
    public String getName() {
        Path name = path.getFileName();
        return name != null ? name.toString() : path.toString();
    }

    @NotNull
    public Path resolvePath(@NotNull Range range) {
        return Range.toPath(path, range);
    }

    /** The location of {@code range} in this repository; fails for a range that leads outside of it. */
    @NotNull
    public Path pathFor(@NotNull Range range) throws GitException2 {
        Path resolved = resolvePath(range).normalize();
        if (!resolved.startsWith(path.normalize())) {
            throw new GitException2("Path " + range + " lies outside of " + path);
        }
        return resolved;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RepoKey && path.equals(((RepoKey) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
