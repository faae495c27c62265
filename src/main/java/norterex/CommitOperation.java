/*
 * Performs the actual commit on one repository as a single-repository ForEachRepoOperation. It
 * optionally stages changes first, commits with options resolved against the repository, applies
 * CommitFinisher, and returns a result whose UI callback runs onSuccess. It is built by
 * CommitTask.runCommit after the user-config check passes.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class CommitOperation extends ForEachRepoOperation {
  private final CommitOptions commitOptions;
  private final boolean stageFirst;
  private final boolean amend;
  private final boolean enforceSimple;
  private final boolean signOff;
  private final boolean noVerify;
  private final Runnable onSuccess;

  public CommitOperation(@NotNull RepoKey repository, @NotNull CommitOptions commitOptions, boolean stageFirst, boolean amend, boolean enforceSimple, boolean signOff, boolean noVerify, @NotNull Runnable onSuccess) {
    super(Collections.singleton(repository), false);

    this.commitOptions = commitOptions;
    this.stageFirst = stageFirst;
    this.amend = amend;
    this.enforceSimple = enforceSimple;
    this.signOff = signOff;
    this.noVerify = noVerify;
    this.onSuccess = onSuccess;
  }

  @Override
  protected OperationResult executeOnRepository(@NotNull RefKeyPath ref, @NotNull RepoContext4 env, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult commandResult, @NotNull CancelFlag cancelFlag) throws GitException2 {
    log.info("Commit " + ref + " (amend=" + this.amend + ";enforceSimple=" + this.enforceSimple + ";signOff=" + this.signOff + ";noVerify=" + this.noVerify + ")");
    ProgressMonitor3 monitor = command.getMonitor();
    // stageFirst is true only when CommitTask found nothing staged but at least one changed file,
    // so the working tree changes are added before committing.
    if (this.stageFirst) {
      env.getIndexCommand().addChanges(monitor, false);
    }

    try {
      env.getCommitCommand().commit(this.commitOptions.resolve(env, this.amend), this.amend, this.enforceSimple, true, this.signOff, this.noVerify, null, monitor, ProgressUtil.subProgress(commandResult, 1L, 2L));
      CommitFinisher.apply(env.getRepoConfig(), this.signOff);
      // onSuccess is deferred into the result's UI callback rather than run here.
      return OperationResult.of(this.commitOptions.resolve(env), (ui) -> {
        this.onSuccess.run();
      });
    } finally {
      // Runs whether the commit succeeds or throws, so listeners see the repository as changed
      // even after staging alone or a failed commit.
      listener.notifyChanged(ref, TreeNode.CHANGED, false);
    }
  }
}
