/*
 * Finds the repository that holds a file or directory and opens a DeepGit window for it. run
 * resolves the root through LogTask2.locate against the given commit, or HEAD when there is none.
 * If no root is found, it returns a UI task that shows an error box. Otherwise it builds the
 * window inside ImageLoader.call and returns a UI task that applies the window, or null when that
 * call yields null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DeepGitTask extends BaseTask {
    private final Path path;
    private final Integer index;
    private final CommitId repository;
    private final com.miratra.norterex.AppContext context;
    private final DiffOptions options;

    public DeepGitTask(@NotNull Path fileOrDir, @Nullable Integer index, @Nullable CommitId repository, @NotNull com.miratra.norterex.AppContext context, @NotNull DiffOptions options) {
        super(options);
        this.path = fileOrDir;
        this.index = index;
        this.repository = repository;
        this.context = context;
        this.options = options;
    }
    
    @Override
    @Nullable
    protected EdtTask run(@NotNull CommandResult commandResult, @NotNull CancelFlag cancelFlag, @NotNull UiContext uiContext) throws GitException2 {
        // Passing false for recursive keeps the nearest Git root. A null vcs means Git is chosen
        // whenever a Git root exists, even if an Hg root also exists.
        final RepoLocation2 repositoryLocation = LogTask2.locate(this.path, false, null, this.context, uiContext, (this.repository != null) ? new CommitBranch(this.repository) : BranchName.HEAD);
        if (repositoryLocation == null) {
            final Path pathToDeepGit = this.path;
            // The returned task runs later with the UI context it is handed, and the message names
            // the path the search started from.
            return dialogUiContext -> MessageBox.show("sgDeepGitCantFindRepositoryRoot", "DeepGit", "Could not find the repository root.", "The repository root could neither be found in\n\n" + PathFormatter.format(pathToDeepGit) + "\n\nnor in its parent directories. Maybe the directory has been removed outside " + BackgroundWindowName.getName() + "?", false, dialogUiContext);
        }
        final RefKeyPath repositoryKeyPath = RefKeyPath.keyOf(repositoryLocation.getPath(), repositoryLocation.getRepository());
        final DeepGitWindow result = ImageLoader.<DeepGitWindow>call(() -> DeepGitBuilder.build(repositoryKeyPath, this.index, this.repository, this.context.getGit()), null);
        if (result == null) {
            return null;
        }
        // The window is applied, with true, only when the returned UI task runs.
        return dialogUi -> result.apply(true);
    }
}
