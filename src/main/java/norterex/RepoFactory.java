package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Opens repositories by their key. */
public final class RepoFactory {
    private static final RepoFactory INSTANCE = new RepoFactory();

    @NotNull
    public static RepoFactory instance() {
        return INSTANCE;
    }

    /** The handle of the Git repository at the key's folder; fails if there is none. */
    @NotNull
    public RepoHandle open(@NotNull RepoKey key) throws GitException2 {
        final Path root = key.getPath();
        if (RepoConfig.findGitDir(root) == null) {
            throw new GitException2("'" + root + "' is not a Git repository.");
        }
        return () -> root;
    }
}
