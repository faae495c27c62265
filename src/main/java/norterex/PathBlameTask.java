/*
 * A RepoTask variant that finds the repository by searching upward from a file or directory path,
 * after which the shared run logic starts the Git or Hg log runner. resolve returns either the
 * located repository or a UI task that shows an error box titled Blame.
 */
package norterex;

import java.nio.file.Path;

class PathBlameTask extends RepoTask {
    final Path path;
    final com.miratra.norterex.AppContext context4;
    final CommitId repositoryOptions;

    /**
     * The constructor receives two contexts and two commit ids. The superclass gets the first of
     * each, and this class keeps fileOrDir, appContext and commitId. RepoTask.forPath passes the
     * same values for both.
     */
    PathBlameTask(final Integer n, final CommitId repositoryOptions, final com.miratra.norterex.AppContext context, final DiffOptions blameOptions, final Path fileOrDir, final com.miratra.norterex.AppContext appContext, final CommitId commitId) {
        super(n, repositoryOptions, context, blameOptions);
        this.path = fileOrDir;
        this.context4 = appContext;
        this.repositoryOptions = commitId;
    }

    @Override
    protected DiffPair resolve(final UiContext uiContext) throws GitException2 {
        // The lookup resolves against the given commit when there is one, else against HEAD. Git
        // is preferred when both a Git root and an Hg root exist.
        final RepoLocation2 repositoryLocation = LogTask2.locate(this.path, false, null, this.context4, uiContext, (this.repositoryOptions != null) ? new CommitBranch(this.repositoryOptions) : BranchName.HEAD);
        if (repositoryLocation == null) {
            final Path pathToBlame = this.path;
            return new DiffPair(null, (EdtTask) dialogUiContext -> MessageBox.show("sgBlameCantFindRepositoryRoot", "Blame", "Could not find the repository root.", "The repository root could neither be found in\n\n" + PathFormatter.format(pathToBlame) + "\n\nnor in its parent directories. Maybe the directory has been removed outside " + BackgroundWindowName.getName() + "?", false, uiContext));
        }
        return new DiffPair(repositoryLocation, null);
    }
}
