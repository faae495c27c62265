/*
 * Pulls the single remote found in the current remote selection. The action is enabled only when
 * the event has a GitFlowContext and findRemote, called with the same arguments perform uses,
 * returns a remote. It is visible whenever the selection has any remotes. perform builds a fresh
 * PullExecutor on each call from the stored collaborators and the shared PullRunner, and passes it
 * the remote as a one-element list. If no remote is found at that moment, perform does nothing.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullBranchAction extends AbstractAbortAction {
  private final Notifier notifier;
  private final PullRunner pullRunner;
  private final Toggleable helpCenter;
  private final ErrorHandler notifier2;
  @Nullable private final ServiceContext serviceContext;

  public PullBranchAction(
      @NotNull RepoEnvironment env,
      @Nullable ServiceContext selection,
      @NotNull RepoView branchList,
      @NotNull Notifier notifier,
      Toggleable helpCenter,
      Sink fileManager,
      @NotNull ErrorHandler notifier2) {
    super(env);
    this.serviceContext = selection;
    this.notifier = notifier;
    this.helpCenter = helpCenter;
    this.notifier2 = notifier2;
    // One PullRunner is created per action and reused by every perform call.
    pullRunner = new PullRunner(env, branchList, fileManager);
  }

  @Override
  public boolean isEnabled(@NotNull ActionEvent ctx) {
    final GitFlowContext iw = ctx.getGitFlowContext();
    if (iw == null) {
      return false;
    }
    final RemoteEntry2 rInfo = ctx.getRemoteSelection().findRemote(null, true, true);
    if (rInfo == null) {
      return false;
    }
    return true;
  }

  @Override
  public boolean isVisible(@NotNull ActionEvent ctx) {
    final boolean hasRemotes = ctx.getRemoteSelection().hasRemotes();
    return hasRemotes;
  }

  @Override
  public void perform(@NotNull ActionEvent ctx) {
    final RemoteEntry2 remote = ctx.getRemoteSelection().findRemote(null, true, true);
    if (remote == null) {
      return;
    }
    new PullExecutor(serviceContext, pullRunner, environment, notifier, helpCenter, notifier2).run(ctx.getOwner(), Collections.singletonList(remote));
  }
}
