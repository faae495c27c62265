package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * Prepares splitting a commit at which a rebase stopped: HEAD goes back to its parent while the working tree keeps
 * the commit's changes, and the rebase directory records the commit being split.
 */
final class FileOps {

    /** The file in the rebase directory that names the commit being split. */
    static final String SPLIT_MARKER = "norterex-split";

    private FileOps() {
    }

    static void apply(boolean split, @NotNull Path gitDir) throws GitException2 {
        if (!split) {
            return;
        }
        Path rebaseDir = gitDir.resolve("rebase-merge");
        if (!Files.isDirectory(rebaseDir)) {
            throw new GitException2("The rebase did not stop at the commit to split.");
        }
        try (Repository repository = new FileRepositoryBuilder().setGitDir(gitDir.toFile()).setMustExist(true).build();
             Git git = new Git(repository)) {
            String commit = repository.resolve("HEAD^{commit}").name();
            git.reset().setMode(ResetCommand.ResetType.MIXED).setRef("HEAD~1").call();
            Files.write(rebaseDir.resolve(SPLIT_MARKER), commit.getBytes(StandardCharsets.UTF_8));
        } catch (IOException | GitAPIException | JGitInternalException | NullPointerException e) { // e.g. the index locked by another git
            throw new GitException2("Could not reset the commit to split.", e);
        }
    }
}
