package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/** Where a repository's files are: the working tree, its .git directory and the shared (common) .git directory of linked worktrees. */
public final class RepoSource {
    private final Path root;
    private final Path gitDir;
    private final Path commonDir;

    public RepoSource(@NotNull Path root, @NotNull Path gitDir, @NotNull Path commonDir) {
        this.root = root;
        this.gitDir = gitDir;
        this.commonDir = commonDir;
    }

    @NotNull
    public Path getRoot() {
        return root;
    }

    @NotNull
    public Path getGitDir() {
        return gitDir;
    }

    @NotNull
    public Path getCommonDir() {
        return commonDir;
    }

    /** A linked worktree keeps its own index in its private git directory. */
    public boolean hasLinkedIndex() {
        return !gitDir.equals(commonDir);
    }

    @NotNull
    public Path getLinkedIndexRoot() {
        return gitDir;
    }

    @NotNull
    public Path indexFile() {
        return gitDir.resolve("index");
    }

    /** The path of the hook script of that name. */
    @NotNull
    public static Path resolve(@NotNull Path gitDir, @NotNull String hookName) {
        return gitDir.resolve("hooks").resolve(hookName);
    }

    /** The size in bytes of the object (`git cat-file -s`). */
    public static long blobSize(@NotNull CommitId objectId, @NotNull RepoSource source) throws GitException2 {
        try (Repository repository = new FileRepositoryBuilder().setGitDir(source.commonDir.toFile()).setMustExist(true).build();
             ObjectReader reader = repository.newObjectReader()) {
            return reader.getObjectSize(ObjectId.fromString(objectId.getHash()), ObjectReader.OBJ_ANY);
        } catch (IOException | IllegalArgumentException e) {
            throw new GitException2(e);
        }
    }
}
