/*
 * Wraps git reset in three forms: unstaging files back to HEAD, resetting to a branch in a chosen
 * CheckoutMode followed by a PostCommandAction, and a soft reset onto HEAD's first parent.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ResetCommand extends PathspecFileCommand {

  /** The command's name in menus and progress. */
  public static String getName() {
    return "Reset";
  }

  @NotNull
  private final TempFileFactory options;

  private final SvnRepositoryProvider repository;

  private final RepoConfig config;

  public ResetCommand(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 runner,
    @NotNull RepoConfig config, @NotNull SvnRepositoryProvider repository,
    @NotNull TempFileFactory options) {
    super(repoKey, runner, options);
    this.config = config;
    this.repository = repository;
    this.options = options;
  }

  public void resetToHead(List files, @NotNull ProgressMonitor3 progress, CommandResult result) throws GitException2 {
    List args = new ArrayList();
    // The options come before the pathspec built from files, and -q keeps git's output quiet.
    args.add("-q");
    args.add("HEAD");

    runWithPathspec("reset", files, args, progress, result, 1);
  }

  public void checkoutFiles(boolean strict, @NotNull ProgressMonitor3 progressMonitor, @NotNull Branch existingBranch, @NotNull CheckoutMode resetMode, CommandResult result)
    throws GitException2 {

    List args = new ArrayList();
    args.add("--" + resetMode.getFlag());
    args.add(existingBranch.getName());
    // The lone "--" ends the revision arguments, so the branch name cannot be read as a path.
    args.add("--");

    Repository2 repo = repository.getSvnRepository();
    PostCommandAction worker = PostCommandAction.create(getContext2(), config, repo, getContext(), options);
    // The result's progress is split in two: the reset's "Checking out files:" lines fill part 0
    // of 2, and worker.run fills part 1 once the reset has finished.
    GitMessageHandler progressHandler = new GitMessageHandler(progressMonitor, new ProgressLineTracker(ProgressSplitter.split(result, 0L, 2L), "Checking out files:"));
    execute("reset", args, progressHandler, true, null, null, (ProgressLineTracker) null);

    worker.run(progressMonitor, ProgressSplitter.split(result, 1L, 2L));
  }

  public void resetSoftToParent(@NotNull ProgressMonitor3 pm) throws GitException2 {
    List args = new ArrayList(2);
    args.add("--soft");
    // HEAD^ is the current commit's first parent, so --soft moves the branch back one commit and
    // keeps the index and working tree as they are.
    args.add("HEAD^");
    args.add("--");
    execute("reset", args, pm, true, null, null, null);
  }
}
