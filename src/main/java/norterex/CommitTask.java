/*
 * Decides, from the repository state, whether and how a commit should proceed, and defers all
 * dialogs and the real commit to UI callbacks. run opens the repository, counts candidate files
 * and checks the merge and amend state. The returned result leads to commitByFileCount or
 * runCommit, which passes through CommitController.checkUserConfig and finally queues a
 * CommitOperation on the controller's runner.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitTask implements ClientTask {
  final RepoKey repository;
  final boolean amend;
  final CommitOptions commitOptions;
  final boolean enforceSimple;
  final boolean signOff;
  final boolean noVerify;
  final Runnable onSuccess;
  final CommitController owner;

  CommitTask(CommitController owner, RepoKey repositoryKey, boolean amend, CommitOptions commitOptions, boolean enforceSimple, boolean signOff, boolean noVerify, Runnable onSuccess) {
    this.owner = owner;
    this.repository = repositoryKey;
    this.amend = amend;
    this.commitOptions = commitOptions;
    this.enforceSimple = enforceSimple;
    this.signOff = signOff;
    this.noVerify = noVerify;
    this.onSuccess = onSuccess;
  }

  public OperationResult commitOperation(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull CommandResult commandResult, @NotNull CancelFlag cancelFlag, @NotNull UiContext uiContext) throws GitException2 {
    // Because env is closed when this block exits, the file count and user config are read here
    // and captured by the returned lambdas.
    try (RepoContext4 env = environmentFactory.createClientEnvironment(this.repository)) {
      Integer filesToCommit = this.countFilesToCommit(env);

      RepoConfig config = env.getRepoConfig();
      UserConfig scope = UserConfig.of(config.getConfig());
      // During a merge, amending is refused; otherwise the commit goes straight to runCommit
      // without staging and without consulting the file count.
      if (config.isMerging()) {
        if (this.amend) {
          throw new LogRuntimeException("Amending while merging is not allowed.");
        }

        return ui -> this.runCommit(false, scope, ui);
      } else if (!this.amend) {
        return ui -> this.commitByFileCount(filesToCommit, scope, ui);
      } else {
        // On the amend path, an error from the check becomes an error dialog and no commit is
        // made; otherwise the check asks for confirmation before entering the normal file-count
        // flow.
        AmendCheck amendCheck = new AmendCheck();
        amendCheck.check(env, this.owner.amendSupport, cancelFlag);
        String error = amendCheck.getError();
        if (error != null) {
          return ui -> MessageDialog.showError("sgCommitCantAmend", "Commit", "Can't amend commit.", error, false, ui).show(DialogCallback.NONE);
        }
        return ui -> amendCheck.confirmAndRun("Commit", ui, () -> this.commitByFileCount(filesToCommit, scope, ui));
      }
    }
  }

  /**
   * Returns null if there is something staged, otherwise the number of files which could be committed.
   */
  @Nullable
  private Integer countFilesToCommit(RepoContext4 env) throws GitException2 {
    // Without a HEAD commit, an empty status result counts as nothing staged; otherwise
    // isIndexClean decides, ignoring dirty submodules.
    boolean initialCommit = env.getRepoConfig().getHeadCommit() == null;
    boolean nothingStaged = initialCommit ? env.getStatusCommand().getStatus(false, true, CancelFlag.NONE).isEmpty() : env.getStatusCommand().isIndexClean(IgnoreSubmodules.DIRTY);
    if (!nothingStaged) {
      return null;
    } else {
      // Modified and untracked paths share one set, so a path reported by both counts once.
      // Example: modified a.txt and b.txt plus untracked c.txt give 3; on an initial commit, only
      // untracked files are counted.
      Set involvedFiles = new HashSet<>();
      if (!initialCommit) {
        involvedFiles.addAll(env.getStatusCommand().getModifiedPaths(false, IgnoreSubmodules.DIRTY));
      }

      involvedFiles.addAll(env.getStatusCommand().getUntrackedFiles());
      return involvedFiles.size();
    }
  }

  /**
   * null means something is staged, which is committed as is; 0 shows an info dialog and commits
   * nothing; 1 stages and commits without asking; 2 or more ask first, passing the controller's
   * uiContext and a preference key to the dialog.
   */
  private void commitByFileCount(@Nullable Integer filesToCommit, UserConfig scope, UiContext uiContext) {
    if (filesToCommit == null) {
      this.runCommit(false, scope, uiContext);
    } else if (filesToCommit == 0) {
      MessageDialog.showInfo(
              "sgCommitIndexNoFilesFound",
              Dialogs.defaultOwner(),
              "There is nothing to commit.",
              "Neither staged files nor locally changed files were found.",
              false,
              uiContext)
              .show(DialogCallback.NONE);
    } else if (filesToCommit == 1) {
      this.runCommit(true, scope, uiContext);
    } else {
      ConfirmDialog.show(
              "sgCommitIndexAllWorkingTreeChanges",
              Dialogs.defaultOwner(),
              "Do you want to commit all working tree changes?",
              "No file is staged yet. To stage individual changes, click " + ButtonLabels.defaultLabel() + ". Otherwise all working tree changes will get staged and committed.",
              "Commit All Working Tree Changes",
              this.owner.uiContext,
              "git.commit.stageAll", uiContext,
              () -> this.runCommit(true, scope, uiContext));
    }
  }

  private void runCommit(boolean stageFirst, UserConfig scope, UiContext uiContext) {
    // Building the operation is deferred, so a failed or declined user-config check never queues a
    // commit.
    Runnable performCommit = () -> this.owner.commitRunner.run(new CommitOperation(this.repository, this.commitOptions, stageFirst, this.amend, this.enforceSimple, this.signOff, this.noVerify, this.onSuccess), new ActionLabel("Commit"));
    this.owner.checkUserConfig(scope, uiContext, performCommit);
  }

  @Override
  public OperationResult run(@NotNull Object o, @NotNull CommandResult commandResult, @NotNull CancelFlag cancelFlag, @NotNull UiContext uiContext) throws GitException2 {
    // The environment factory arrives untyped and is cast here; any other object type fails with
    // ClassCastException.
    return this.commitOperation((ClientEnvironmentFactory) o, commandResult, cancelFlag, uiContext);
  }
}
