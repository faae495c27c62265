/*
 * Wraps "git update-index" and "git add" for one repository. addCacheInfo registers a commit id
 * for a path with a fixed file mode, and refresh re-checks the index. addChanges stages changes,
 * and the assume-unchanged and skip-worktree toggles send their path sets through runWithStdin
 * rather than the command line.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class IndexCommand extends PathspecCommand {
  public IndexCommand(@NotNull RepoKey key, @NotNull ProcessRunner2 runner) {
    super(key, runner);
  }

  public void addCacheInfo(Range path, PathKind kind, CommitId commit, ProgressMonitor3 monitor) throws GitException2 {
    String mode;
    // Only REGULAR_FILE (644) and EXECUTABLE_FILE (755) are accepted; any other kind throws
    // GitException2 before git runs.
    if (kind == PathKind.REGULAR_FILE) {
      mode = "644";
    } else {
      if (kind != PathKind.EXECUTABLE_FILE) {
        throw new GitException2("Can't runCacheInfo for mode '" + kind + "'");
      }

      mode = "755";
    }

    List<String> args = new ArrayList(3);
    args.add("--cacheinfo");
    args.add(mode);
    args.add(commit.getHash());
    // The resolved path is made relative and its separators are turned into '/', so on Windows
    // a\b.txt is passed as a/b.txt.
    args.add(this.toRelativePath(this.resolvePath(path)).replace(File.separatorChar, '/'));
    this.execute("update-index", args, monitor);
  }

  public void refresh(boolean ignoreSubmodules) throws GitException2 {
    // Delegates with ProgressMonitor3.NONE, so no progress is reported.
    this.refresh(ignoreSubmodules, ProgressMonitor3.NONE);
  }

  public void refresh(boolean ignoreSubmodules, ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    if (ignoreSubmodules) {
      args.add("--ignore-submodules");
    }

    args.add("--refresh");
    // Uses the overload with an explicit null cancel flag.
    this.execute("update-index", args, monitor, (CancelFlag)null);
  }

  /** Stages the changes of the tracked files (git add -u) and, unless {@code trackedOnly}, the untracked files too (git add -A). */
  public void addChanges(ProgressMonitor3 monitor, boolean trackedOnly) throws GitException2 {
    this.execute("add", Collections.singletonList(trackedOnly ? "--update" : "--all"), monitor);
  }

  /**
   * The path sets are handed to runWithStdin, while the single flag picks --assume-unchanged or
   * --no-assume-unchanged from `assume`.
   */
  public void setAssumeUnchanged(List pathsets, boolean assume, ProgressMonitor3 monitor) throws GitException2 {
    this.runWithStdin("update-index", pathsets, Collections.singletonList(assume ? "--assume-unchanged" : "--no-assume-unchanged"), monitor);
  }

  /**
   * Same pattern as setAssumeUnchanged, with --skip-worktree or --no-skip-worktree chosen by
   * `skip`.
   */
  public void setSkipWorktree(List pathsets, boolean skip, ProgressMonitor3 monitor) throws GitException2 {
    this.runWithStdin("update-index", pathsets, Collections.singletonList(skip ? "--skip-worktree" : "--no-skip-worktree"), monitor);
  }

  private static void invalidArgument(int argument) {
    Object[] os = new Object[1];
    switch(argument) {
      case 1:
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
