/*
 * Pull command for the selected repositories, with a submenu holding two further pull actions.
 * perform takes the first route that applies: restart a repository that is still cloning, pull the
 * selected remote when the honor-remote-selection property is on, or update the submodule under a
 * submodule node. Otherwise it gathers the selected repositories and submodules into a
 * PullRemotesTask driven by a PullExecutor. isEnabled and isVisible check the same selection data
 * that perform routes on.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullCommandAction extends AbstractAbortAction implements MenuProvider {
  /**
   * Read on every perform call; with the default false, a selected remote is ignored.
   */
  private static final BooleanProp HONOR_REMOTE_SELECTION_PROP = new @QPropDescB(
      key = "pull.honorRemoteSelection",
      def = false,
      needsRestart = false,
      desc = "If the Pull command should honor the remote selection in the Branches view (to pull the selected remote), set this option to `true`.") HonorRemoteSelectionProp();

  private final Notifier context;
  private final PullRunner mergeAction;
  private final ActionBase pullRemoteItem;
  private final Toggleable historyLister;
  private final ErrorHandler notifier;
  private final ActionBase pullItem;
  @Nullable private final ServiceContext selection;

  /**
   * Builds a confirmation dialog for the submodule path and hands it a SubmoduleUpdateTask; the
   * dialog's show receives the task to run.
   */
  public static void runSubmoduleUpdate(
      RefKeyPath rKey, RepoEnvironment pRepository) {
    final ConfirmDialog dialog = new ConfirmDialog(
        "sgPullSubmoduleUpdate",
        PullMessages.getPullSubmoduleTitle(),
        PullMessages.getPullSubmoduleQuestion(rKey.getRange()),
        PullMessages.getSubmoduleInitMessage(),
        PullMessages.getPullDialogTitle(),
        false,
        pRepository.getUiContext());
    final SubmoduleUpdateTask updateTask = new SubmoduleUpdateTask(pRepository, rKey);
    dialog.show(updateTask);
  }

  /**
   * A null target or node gives false. Only the four submodule node kinds count, so any other node
   * is not pullable here.
   */
  public static boolean hasPullableTarget(ActionTarget t) {
    final ActionTargetNode node = t == null ? null : t.getNode();
    if (node == null) {
      return false;
    }
    final NodeKind kind = node.getKind();
    if (kind == NodeKind.SUBMODULE || kind == NodeKind.SUBMODULE_MODIFIED) {
      return true;
    }

    return kind == NodeKind.SUBMODULE_NEW || kind == NodeKind.SUBMODULE_MISSING;
  }

  public PullCommandAction(
      @NotNull ActionBase pullItem,
      @NotNull ActionBase pullRemoteItem,
      @NotNull RepoEnvironment env,
      @Nullable ServiceContext selection,
      @NotNull RepoView branchList,
      @NotNull Notifier context,
      Toggleable historyLister,
      Sink fileManager,
      @NotNull ErrorHandler notifier) {
    super(env);
    this.pullItem = pullItem;
    this.pullRemoteItem = pullRemoteItem;
    this.selection = selection;
    this.context = context;
    this.historyLister = historyLister;
    this.notifier = notifier;
    mergeAction = new PullRunner(env, branchList, fileManager);
  }

  @Override
  public boolean isEnabled(@NotNull ActionEvent ctx) {
    final Set<GitFlowContext> flowContexts = ctx.getSelectedEntries();
    // A single repository that is still cloning enables the action so that perform can restart the
    // clone.
    if (flowContexts.size() == 1) {
      final GitFlowContext flowContext = flowContexts.iterator().next();
      if (flowContext.getState() == RepoState.CLONING) {
        return true;
      }
    }
    final Set<GitFlowContext> repositories = ctx.getSelectedEntries();
    // Any selected repository or a submodule node enables the action. Otherwise the submodules in
    // the repository state decide.
    if (repositories.size() > 0 || hasPullableTarget(ctx.getTarget())) {
      return true;
    }
    if (flowContexts.size() > 0) {
      return false;
    }
    final SubmoduleSelection repoSet = ctx.getRepoState();
    final Set<RepoKey> submodules = repoSet.getSubmodules();
    return submodules.size() > 0;
  }

  @Override
  public boolean isVisible(@NotNull ActionEvent ctx) {
    // On a remote, the action is shown only for submodule nodes.
    if (ctx.isOnRemote()) {
      if (hasPullableTarget(ctx.getTarget())) {
        return true;
      }
      return false;
    }
    // For a single selection it is shown when there are submodules, a non-zero change count, or a
    // branch option whose remote config is enabled. Any other selection hides it.
    if (ctx.isSingle()) {
      final SubmoduleSelection repoSet = ctx.getRepoState();
      final Set<RepoKey> submodules = repoSet.getSubmodules();
      if (submodules.size() > 0) {
        return true;
      }
      final ChangeSummary changeSummary = ctx.getSummary();
      final BranchOption bInfo = changeSummary.getOption();
      return changeSummary.getCount() > 0 || bInfo != null && bInfo.getRemoteInfo().getConfig().isEnabled();
    }
    return false;
  }

  @Override
  public void perform(@NotNull ActionEvent ctx) {
    final Set<GitFlowContext> flowContexts = ctx.getSelectedEntries();
    // A cloning repository is never pulled. With a ServiceContext the clone is restarted; without
    // one, nothing happens.
    if (flowContexts.size() == 1) {
      final GitFlowContext iw = flowContexts.iterator().next();
      if (iw.getState() == RepoState.CLONING) {
        if (selection != null) {
          final RestartCloneAction action = new RestartCloneAction(iw, selection);
          environment.getGitContext().run(action, new ActionLabel(ButtonLabels.label("Restarting Clone")));
        }
        return;
      }
    }
    final PullExecutor executor =
        new PullExecutor(selection, mergeAction, environment, context, historyLister, notifier);
    final RemoteEntry2 remote = ctx.getRemoteSelection().findRemote(null, true, true);
    // The remote selection is used only when the property is on; otherwise a found remote is
    // ignored.
    if (HONOR_REMOTE_SELECTION_PROP.getValue() && remote != null) {
      executor.run(ctx.getOwner(), Collections.singletonList(remote));
      return;
    }
    final ActionTarget target = ctx.getTarget();
    if (hasPullableTarget(target)) {
      final ActionTargetNode node = Check.notNull(target.getNode());
      PullCommandAction.runSubmoduleUpdate(node.getRefKey(), environment);
      return;
    }
    // Repositories are keyed by their repo key and submodules by themselves. A submodule equal to
    // a selected repository's key therefore replaces that entry rather than adding a duplicate.
    final Map<Object, Object> repoMap = new HashMap<>();
    for (final GitFlowContext repo : ctx.getSelectedEntries()) {
      repoMap.put(repo.getRepoKey(), repo);
    }
    final SubmoduleSelection repoSet = ctx.getRepoState();
    for (final RepoKey submodule : repoSet.getSubmodules()) {
      repoMap.put(submodule, submodule);
    }
    // The assertion fails when neither repositories nor submodules were gathered.
    Check.assertTrue(repoMap.size() > 0);
    final PullRemotesTask pullRemotesTask =
        new PullRemotesTask(this, new HashSet<>(repoMap.values()), environment, executor);
    pullRemotesTask.start();
  }

  @Override
  public MenuProvider asSubMenu() {
    return this;
  }

  @Override
  public void fillMenu(@NotNull Menu2 menu) {
    // Entries appear in this order: pullItem, then pullRemoteItem.
    menu.add(pullItem);
    menu.add(pullRemoteItem);
  }
}
