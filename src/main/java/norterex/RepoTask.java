/*
 * Base class for tasks that open a repository and run a Git or Hg log runner on it. Subclasses
 * supply only resolve, which yields either a repository location or a ready UI task. run turns the
 * location into a key path and dispatches on its VCS. The factories choose the subclass: forPath
 * searches upward from a filesystem path, while forLocation wraps a key path and VCS that are
 * already known.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class RepoTask extends BaseTask {
    private final Integer index;
    private final CommitId repository;
    private final com.miratra.norterex.AppContext context;
    private final DiffOptions options;
    
    /**
     * Must return a pair whose second element, when non-null, is an EdtTask that run returns as
     * is. Otherwise the first element must be a RepoLocation2.
     */
    abstract protected DiffPair resolve(UiContext uiContext) throws GitException2 ;


    public static RepoTask forPath(@NotNull Path path, @Nullable Integer index, @Nullable CommitId repository, @NotNull com.miratra.norterex.AppContext context, @NotNull DiffOptions options) {
        return new PathBlameTask(index, repository, context, options, path, context, repository);
    }

    public static RepoTask forLocation(@NotNull RefKeyPath referenceKeyPath, @Nullable Integer index, @Nullable CommitId repository, @NotNull VcsType vtype, @NotNull com.miratra.norterex.AppContext context, @NotNull DiffOptions options) {
        return new VcsRepoTask(index, repository, context, options, vtype, referenceKeyPath);
    }

    RepoTask(@Nullable Integer index, @Nullable CommitId repository, @NotNull com.miratra.norterex.AppContext context, @NotNull DiffOptions options) {
        super(options);
        this.index = index;
        this.repository = repository;
        this.context = context;
        this.options = options;
    }
    
    @Override
    protected EdtTask run(@NotNull CommandResult command, @NotNull CancelFlag cancelFlag, @NotNull UiContext uiContext) throws CancellationChecker, GitException2 {
        DiffPair pair = resolve(uiContext);
        // A non-null second element takes precedence, so an error task from resolve skips both
        // runners.
        if (pair.second != null) {
            return (EdtTask) pair.second;
        }
        RepoLocation2 repositoryLocation = (RepoLocation2) pair.first;
        VcsType vcsType = repositoryLocation.getVcs();
        RefKeyPath repositoryPath = RefKeyPath.keyOf(repositoryLocation.getPath(), repositoryLocation.getRepository());
        // index and repository reach either runner unchanged, and the runner's result becomes the
        // task's UI task.
        if (vcsType == VcsType.HG) {
            HgContext hgContext = this.context.getHg();
            return new HgLogRunner(repositoryPath, this.index, this.repository, hgContext, hgContext, this.options).run(command, cancelFlag);
        } else if (vcsType == VcsType.GIT) {
            com.miratra.norterex.GitContext gitContext = this.context.getGit();
            return new GitLogRunner(repositoryPath, this.index, this.repository, gitContext, this.options).run(command, cancelFlag);
        }
        else {
            // Any VCS other than HG or GIT ends the task with CommitNetException.
            throw new CommitNetException();
        }
    }
    
}
