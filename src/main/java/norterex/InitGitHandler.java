/*
 * Task that creates a Git repository in the given folder with JGit and then selects that folder on
 * the open-repository page. If JGit fails, it shows an error dialog with the exception's message
 * and leaves the selection unchanged.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.jetbrains.annotations.NotNull;

/** Initialises a new Git repository in the folder chosen in the open-repository dialog, then opens it. */
final class InitGitHandler extends AbstractTask {

    private final OpenRepositoryPage page;
    private final Path dir;

    InitGitHandler(@NotNull OpenRepositoryPage page, @NotNull Path dir) {
        this.page = page;
        this.dir = dir;
    }

    @Override
    protected void execute() {
        try {
            // The Git handle returned by call() is closed at once, because only the repository
            // files written to disk are needed.
            Git.init().setDirectory(dir.toFile()).call().close();
        }
        catch (GitAPIException e) {
            MessageBox.showError("sgOpenRepositoryInitFailed", DialogTexts.openRepositoryTitle(),
                                 "Can't initialize a Git repository in '" + dir + "'", e.getMessage(), false, null);
            return;
        }
        page.setSelection(dir, false, false);
    }
}
