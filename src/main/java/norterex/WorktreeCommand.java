/*
 * Runs "git worktree" add, prune and remove, plus a dry-run prune whose output is parsed into the
 * worktrees that would be pruned. Listing and removing first load a WorktreeState from the
 * repository config. They throw GitException2 when no state exists or the state carries a warning.
 * The command runs in repositoryPath when given, otherwise in the key's path.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WorktreeCommand extends GitCommand3 {
  private final RepoContext4 repository;

  public WorktreeCommand(@NotNull RepoKey key, @Nullable Path repositoryPath, @NotNull RepoContext4 context) {
    // A non-null repositoryPath overrides key.getPath() as the working directory.
    super(repositoryPath != null ? repositoryPath : key.getPath(), context);
    this.repository = context;
  }

  public void addWorktree(@NotNull Path path, @NotNull BranchName branch, @NotNull ProgressMonitor3 monitor, CommandResult result) throws GitException2 {
    List<String> args = new ArrayList();
    args.add("add");
    args.add(PathUtils.toPathString(path));
    args.add(branch.getName());
    // ProgressLineTracker follows lines that begin with "Checking out files: " and reports into
    // the caller's result.
    this.execute("worktree", args, monitor, new ProgressLineTracker(result, "Checking out files: "));
  }

  public void pruneWorktrees(ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    args.add("prune");
    this.execute("worktree", args, monitor);
  }

  public List listPrunableWorktrees(ProgressMonitor3 monitor) throws GitException2 {
    WorktreePruneOutputHandler handler = null;
    WorktreeState state = WorktreeState.forRepository(this.repository.getRepoConfig());
    // A null state or a state with any warning is treated as unusable, so git is never run in that
    // case.
    if (state != null && state.getWarning() == null) {
      List<String> args = new ArrayList();
      args.add("prune");
      // --dry-run makes git only report what it would prune; the handler turns those reports into
      // PathPair entries.
      args.add("--dry-run");
      handler = new WorktreePruneOutputHandler(state, monitor);
      this.execute("worktree", args, handler);
      // If even one reported line could not be matched, the whole list is rejected rather than
      // returned partly.
      if (handler.unresolved) {
        throw new GitException2("Pruneable worktrees could not be detected reliable.");
      } else {
        return handler.prunedWorktrees;
      }
    } else {
      throw new GitException2("No valid worktree state of the repository.");
    }
  }

  public void removeWorktree(Path path, ProgressMonitor3 monitor) throws GitException2 {
    WorktreeState state = WorktreeState.forRepository(this.repository.getRepoConfig());
    // Same validity check as listPrunableWorktrees before removing.
    if (state != null && state.getWarning() == null) {
      List<String> args = new ArrayList();
      args.add("remove");
      args.add(PathUtils.toPathString(path));
      this.execute("worktree", args, monitor);
    } else {
      throw new GitException2("No valid worktree state of the repository.");
    }
  }

  private static void invalidArgument(int argument) {
    Object[] os = new Object[1];
    switch(argument) {
      case 1:
      case 4:
        os[0] = "2";
        break;
      case 3:
        os[0] = "1";
        break;
      default:
        os[0] = "0";
    }

    String msg = String.format("Argument %s for @NotNull parameter must not be null", os);
    IllegalArgumentException ex = new IllegalArgumentException(msg);
    throw ex;
  }
}
