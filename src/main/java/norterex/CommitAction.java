/*
 * Drives the commit command: it decides visibility and enablement from the current selection, then
 * routes each commit request through repository-state checks before a commit dialog opens. A
 * selected root or the event's repository becomes a whole-repository target for submitCommit,
 * while a non-empty file tree goes to commitTree; both first pass through checkMergeState, which
 * chains rebase or detached-head handling, merge detection, a Git-Flow confirmation, and
 * cherry-pick and revert detection as nested continuations. Preparation runs as tasks on the Git
 * context. finishCommit and commitMerge build the dialog through buildCommitRequest, which gathers
 * template, pending, state and recent messages plus a push preview.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitAction extends AbstractAbortAction {

  /**
   * Consulted only by finishCommit when the contents to commit are empty; with the default false,
   * an empty commit is refused with an info message.
   */
  private static final BooleanProp allowEmptyCommit = new @QPropDescB(key="commit.allowToCreateEmpty", def=false, needsRestart=false, desc="If `true`, the user can create empty commits.") EmptyCommitPropDesc();

  /**
   * These three sets feed both isVisible and the default filter, so changing one changes which
   * selections show the action and what the default filter is built from.
   */
  private static final Set commitChangeTypes = EntryType.setOf(EntryType.MODIFIED, EntryType.ADDED, EntryType.REMOVED);
  private static final Set conflictStates = ObjectKind.setOf(ObjectKind.SYMLINK,
                                                                   ObjectKind.SUBMODULE,
                                                                   ObjectKind.DIRECTORY,
                                                                   ObjectKind.FILE);
  private static final Set excludedFlags = EntryFlag.setOf(EntryFlag.STAGED, EntryFlag.UNSTAGED);

  /**
   * Each call returns a new filter instance over the same shared static sets.
   */
  public static GerritFilter createDefaultSettings() {
    return new CompositeFilter(commitChangeTypes, conflictStates, excludedFlags, false, false);
  }

  /**
   * Returns the pair of the first entry whose first element is non-null; otherwise it returns null
   * paired with the earliest non-null second element. For entries A(null,"x"), B(null,"y"),
   * C(r,null) the result is C's pair; without C it is (null,"x"). A null tree gives (null,null).
   */
  @NotNull
  public static DiffPair resolveResults(@Nullable FileRoot tree) {
    if (tree == null) {
      return new DiffPair(null, null);
    }

    String candidateMessage = null;
    for (ResultEntry entry : (List<ResultEntry>)tree.getEntries()) {
      DiffPair result = DiffResolver.resolve(entry.getLeft(), entry.getRight());
      if (result.first != null) {
        return result;
      }
      // Only the earliest message is kept, so later entries cannot override it.
      if (result.second != null && candidateMessage == null) {
        candidateMessage = (String)result.second;
      }
    }

    return new DiffPair(null, candidateMessage);
  }

  // Lines matching the filter are only dropped if the commit template itself contains such a line.
  public static String removeMatchingLines(@NotNull String message, @Nullable GitFlowContext session) {
    String existingMessage = session != null ? session.getCommitTemplate() : null;
    Predicate lineFilter = CommitMenus.branchPrefixFilter(session);

    // Without a session or template nothing is filtered, and the message is returned exactly as
    // given.
    if (existingMessage == null) {
      return message;
    }

    boolean containsMatchingLine = false;
    for (String line : (List<String>)StringUtils.split(existingMessage, false)) {
      if (lineFilter.test(line)) {
        containsMatchingLine = true;
        break;
      }
    }
    if (!containsMatchingLine) {
      return message;
    }

    // Kept lines are joined with single \n separators and no trailing separator; if the filter
    // matches line A, the message "A\nB\nC" becomes "B\nC".
    StringBuilder sb = new StringBuilder();
    for (String line : (List<String>)StringUtils.split(message, false)) {
      if (lineFilter.test(line)) {
        continue;
      }
      if (sb.length() > 0) {
        sb.append("\n");
      }
      sb.append(line);
    }

    return sb.toString();
  }

  /**
   * controller may be null and is only handed on to each CommitDialog; the other collaborators are
   * shared by every commit this action starts.
   */
  public CommitAction(@Nullable PathFilter controller, @NotNull RepoEnvironment environment, @NotNull CommitMessages messageSource, @NotNull CommitController commitHelper) {
    super(environment);
    this.controller = controller;
    this.messageSource = messageSource;
    this.commitHelper = commitHelper;
  }

  /**
   * Falls back to the property default when there is no session or the session has no config, so a
   * null session still yields a value.
   */
  public static boolean shouldSkipCommit(@Nullable GitFlowContext session) {
    if (session != null) {
      ReadableConfig config = session.getConfig();
      if (config != null) {
        return RepoProps.SKIP_COMMIT.getValue(config);
      }
    }
    return RepoProps.SKIP_COMMIT.defaultValue;
  }

  /**
   * A selected root always shows the action. Otherwise a file selection shows it only if some
   * entry has a listed type, kind or flag, and an empty file selection shows it only when an entry
   * has focus.
   */
  @Override
  public boolean isVisible(@NotNull ActionEvent e) {
    if (e.getSelection().getRoot() != null) {
      return true;
    }

    SelectionTree tree = e.getTree();
    if (tree.getFileCount() > 0) {
      return tree.hasEntryTypes(commitChangeTypes) || tree.hasObjectKinds(conflictStates) || tree.hasFlags(excludedFlags);
    }
    return e.getFocusedEntry() != null;
  }

  /**
   * Looser than isVisible: any selected file enables it regardless of type or state, and otherwise
   * only a selected root does.
   */
  @Override
  public boolean isEnabled(@NotNull ActionEvent e) {
    if (e.getTree().getFileCount() > 0) {
      return true;
    }
    return e.getSelection().getRoot() != null;
  }

  /**
   * Three routes are checked in order: a selected root, a non-empty file tree, and otherwise the
   * event's whole repository. The first and last share selectRepositoryForCommit.
   */
  @Override
  public void perform(@NotNull ActionEvent e) {
    UiContext ui = environment.getUiContext();

    ActionSelection selection = e.getSelection();
    if (selection.isRootSelected()) {
      RootSelection rootSelection = selection.getRoot();
      // Guards the case where a root is reported selected but none is returned; nothing is
      // committed then.
      if (rootSelection == null) {
        return;
      }
      selectRepositoryForCommit(rootSelection.getCommitTarget(), ui);
      return;
    }

    SelectionTree tree = e.getTree();
    if (tree.getFileCount() > 0) {
      // The state checks cover every repository in the selection before commitTree runs, so one
      // repository in a rebase, merge, cherry-pick or revert state diverts the whole commit.
      checkMergeState(null, collectSelectedRepos(e), ui,
                      () -> commitTree(tree, ui));
      return;
    }

    selectRepositoryForCommit(createCommitTarget(e.getGitFlowContext()), ui);
  }

  @Override
  public boolean isBackgroundTask() {
    return true;
  }

  /**
   * Public entry that skips checkMergeState entirely and goes straight to task preparation for the
   * whole repository.
   */
  public void commitWithMessage(@NotNull GitFlowContext session, @Nullable String requestedAuthor, @NotNull UiContext ui) {
    submitCommit(new RepositoryCommitTarget(session, Range.ROOT), requestedAuthor, ui);
  }

  /**
   * Always targets the repository root range; reportMergeConflict uses it to widen a conflicted
   * commit to the whole repository.
   */
  final CommitTarget createCommitTarget(GitFlowContext session) {
    return new RepositoryCommitTarget(session, Range.ROOT);
  }

  /**
   * Only the target's own repository is checked, and the commit is submitted without a requested
   * author.
   */
  private void selectRepositoryForCommit(CommitTarget target, UiContext ui) {
    checkMergeState(target, Collections.singleton(target.getRepository()), ui,
                    () -> submitCommit(target, null, ui));
  }

  private void submitCommit(CommitTarget target, @Nullable String requestedAuthor, UiContext ui) {
    environment.getGitContext().run(new PrepareCommitTask(this, target, commitHelper, environment.getNotifier(), target, requestedAuthor, ui));
  }

  /**
   * A session is fixed only when the selected files belong to exactly one repository; with
   * several, session stays null and commitWithoutPrompt skips preparation.
   */
  private void commitTree(SelectionTree tree, UiContext ui) {
    Set subTree = RepositoryCommitTarget.collectRepositories(tree.getFiles());
    GitFlowContext session = subTree.size() == 1 ? (GitFlowContext)subTree.iterator().next() : null;

    // The collector is filled while CommitContents.fromTree walks the tree, so
    // foundMarkedForRemoval is meaningful only after that call.
    RemovalCollector unstage = new RemovalCollector(this);
    CommitContents transfer = CommitContents.fromTree(tree, unstage);
    if (!unstage.foundMarkedForRemoval) {
      commitWithoutPrompt(transfer, session, ui);
      return;
    }

    // Files marked for removal cannot be committed individually, so the user is warned and
    // RemovalConfirmHandler continues with the collected removal state and contents.
    WarningDialog.show("sgCommitLocalExistingFilesMarkedForRemoval", CommitTitle.get(), "Local existing files marked for removal have to be committed as staged changes from the working tree root.", "Git does not allow to commit them individually.", false, ui)
      .onResult(new RemovalConfirmHandler(this, unstage, transfer, session, ui));
  }

  /**
   * Files from two repositories land in the first branch: with no single session there is nothing
   * to prepare, so finishCommit gets an EMPTY transfer and default options.
   */
  private void commitWithoutPrompt(CommitContents transfer, @Nullable GitFlowContext session, UiContext ui) {
    if (session == null) {
      finishCommit(null, transfer, CommitContents.EMPTY, false, null, new CommitOptions(), ui);
      return;
    }
    environment.getGitContext().run(new PrepareTreeCommitTask(this, session, environment.getNotifier(), session, transfer));
  }

  // Rebase or detached-head checks come first, then merging, Git-Flow, cherry-picking and reverting.
  private void checkMergeState(@Nullable CommitTarget target, Set repositories, UiContext ui, Runnable continuation) {
    // The merging stage is a continuation so that both the rebase path and the detached-head path
    // resume it. Each later check returns early on a match, so only the first matching state is
    // reported and the original continuation does not run then.
    Runnable merging = () -> {
      if (containsState(repositories, RepositoryStateType.MERGING)) {
        reportMergeConflict(RepositoryStateType.MERGING, repositories, target, ui);
        return;
      }

      // The cherry-pick and revert checks run only once confirmGitFlowCommit invokes its
      // continuation, either at once or from the dialog handler.
      confirmGitFlowCommit(repositories, ui, () -> {
        if (containsState(repositories, RepositoryStateType.CHERRY_PICKING)) {
          reportMergeConflict(RepositoryStateType.CHERRY_PICKING, repositories, target, ui);
          return;
        }
        if (containsState(repositories, RepositoryStateType.REVERTING)) {
          reportMergeConflict(RepositoryStateType.REVERTING, repositories, target, ui);
          return;
        }
        continuation.run();
      });
    };

    // Rebasing in any repository takes priority; otherwise handleDirtyRepo runs, which covers
    // detached HEADs.
    if (containsState(repositories, RepositoryStateType.REBASING)) {
      handleRebase(repositories, ui, merging);
    } else {
      handleDirtyRepo(repositories, ui, merging);
    }
  }

  /**
   * Stops at the first repository with a configured Git-Flow and shows one dialog, leaving the
   * continuation to GitFlowConfirmHandler; later repositories are not checked. If none is
   * configured, the continuation runs at once.
   */
  private void confirmGitFlowCommit(Set repositories, UiContext ui, Runnable continuation) {
    for (GitFlowContext session : (Set<GitFlowContext>)repositories) {
      GitFlowConfig config = session.getGitFlowConfig();
      if (config == null || GitFlowConfig.isUnconfigured(session)) {
        continue;
      }

      ConfirmDialog dialog = new ConfirmDialog("sgCommitDirectlyTo", CommitTitle.get(),
                                    "Do you want to commit directly to '" + config.getMasterName() + "'?",
                                    "You have Git-Flow configured and committing to the Git-Flow master branch should not happen directly but only with the help of the Git-Flow commands and merging.\n\nIf in doubt, please contact your administrator.",
                                    "Commit Anyway", true, ui);
      dialog.onResult(new GitFlowConfirmHandler(this, continuation));
      return;
    }

    continuation.run();
  }

  /**
   * Empty contents are refused with an info box unless a session exists and allowEmptyCommit is
   * true. In that case the user must confirm through EmptyCommitConfirmHandler. Non-empty contents
   * go straight on to finishCommitAfterCheck.
   */
  final void finishCommit(@Nullable GitFlowContext session, CommitContents current, CommitContents transferContents, boolean disableHooks, @Nullable String requestedAuthor, @NotNull CommitOptions mergeState, UiContext ui) {
    if (current.isEmpty()) {
      if (session == null || !allowEmptyCommit.getValue()) {
        MessageBox.showInfo("sgCommitNoFilesFoundNotAllowEmpty", CommitTitle.get(), "There is nothing to commit.", "Neither staged files nor locally changed files were found.", false, ui);
        return;
      }

      ConfirmDialog dialog = new ConfirmDialog(BaseDialog.QUESTION, "sgCommitNoFilesFoundAllowEmpty", CommitTitle.get(), "There is nothing to commit.",
                                    "Neither staged files nor locally changed files were found.\n\nHowever, if it is intentional to create an empty commit, you may proceed.",
                                    "Create Empty Commit", ButtonLabels.cancel(), false, ui);
      dialog.onResult(new EmptyCommitConfirmHandler(this, session, current, transferContents, disableHooks, requestedAuthor, mergeState, ui));
      return;
    }

    finishCommitAfterCheck(session, current, transferContents, disableHooks, requestedAuthor, mergeState, ui);
  }

  final void finishCommitAfterCheck(@Nullable GitFlowContext session, CommitContents current, CommitContents transferContents, boolean disableHooks, @Nullable String requestedAuthor, @NotNull CommitOptions mergeState, UiContext ui) {
    // isSameContent compares by containment in both directions, so entry order and duplicates do
    // not affect whether current is reset to EMPTY.
    if (CommitContents.filter(current, true, true).isEmpty() && isSameContent(transferContents, current)) {
      current = CommitContents.EMPTY;
    }

    // The pending message is read before buildCommitRequest may consume it, so the close handler
    // still receives it.
    String gitFlowMessage = session != null ? messageSource.getPendingMessage(session) : null;
    // Argument order: transferContents goes in as the dialog's current contents and current as its
    // commit contents.
    CommitDialog request = buildCommitRequest(transferContents, current, disableHooks, false, messageSource, session, true, requestedAuthor, mergeState, ui);
    request.addCloseHandler(new CommitDialogHandler(this, request, session, transferContents, gitFlowMessage));
  }

  /**
   * A merge-like state can be committed for only one repository at a time. With exactly one, the
   * commit is redirected to that whole repository, and a note is attached unless the original
   * target already covered the root.
   */
  private void reportMergeConflict(RepositoryStateType stateType, Set conflicted, @Nullable CommitTarget target, UiContext ui) {
    String caption = stateType.getDisplayName();

    if (conflicted.size() != 1) {
      MessageBox.showError("sgCommitMultipleMergingOrCherryPicking", "Commit", "Can't commit to multiple repositories in '" + caption + "' state.", "Please perform individual commits for repositories in '" + caption + "' state.", false, ui);
      return;
    }

    String relatedPath;
    // relatedPath stays null only for a root-scoped target; file selections, which pass a null
    // target, and narrower scopes get the staged-changes explanation.
    if (target != null && target.getScope().isRoot()) {
      relatedPath = null;
    } else {
      relatedPath = "All staged changes have been selected for commit, as this is necessary in '" + caption + "' state.";
    }

    CommitTarget mergeTarget = createCommitTarget((GitFlowContext)conflicted.iterator().next());
    environment.getGitContext().run(new PrepareMergeCommitTask(this, mergeTarget, commitHelper, environment.getNotifier(), stateType, conflicted, relatedPath, ui));
  }

  /**
   * conflicted holds every selected repository, not only the rebasing ones, so any
   * multi-repository selection errors out even if only one repository is rebasing.
   */
  private void handleRebase(Set conflicted, UiContext ui, Runnable proceed) {
    if (conflicted.size() != 1) {
      MessageBox.showError("sgCommitMultipleRebasing", CommitTitle.get(), "Can't commit to repositories in 'rebasing' state.", "Please continue or abort the rebase.", false, ui);
      return;
    }

    GitFlowContext session = (GitFlowContext)conflicted.iterator().next();
    new RebaseStateCheck(this, session, environment, null, proceed, ui).start();
  }

  /**
   * The detached flag is true if any repository has a detached HEAD;
   * CommitController.confirmDetachedHead receives it with the continuation.
   */
  private void handleDirtyRepo(Set conflicted, UiContext ui, Runnable continuation) {
    boolean detached = false;
    for (GitFlowContext session : (Set<GitFlowContext>)conflicted) {
      if (session.isDetachedHead()) {
        detached = true;
        break;
      }
    }

    CommitController.confirmDetachedHead(detached, ui, continuation);
  }

  /**
   * current is a copy of transfer, and mergeContext is true only for MERGING. showCached is false,
   * so the showJira flag is off. The dialog uses the field messageSource, while the close handler
   * gets the parameter.
   */
  final void commitMerge(RepositoryStateType stateType, CommitContents transfer, GitFlowContext session, @NotNull CommitMessages messageSource, @Nullable String requestedAuthor, UiContext ui) {
    CommitContents current = CommitContents.copyOf(transfer);
    CommitOptions mergeState = new CommitOptions();
    mergeState.setRepositoryState(stateType);

    CommitDialog request = buildCommitRequest(current, transfer, true, stateType == RepositoryStateType.MERGING, this.messageSource, session, false, requestedAuthor, mergeState, ui);
    request.addCloseHandler(new MergeCommitDialogHandler(this, request, session, messageSource, stateType, transfer));
  }

  private CommitDialog buildCommitRequest(@NotNull CommitContents current, @NotNull CommitContents commitContents, boolean disableHooks, boolean mergeContext, @NotNull CommitMessages messageSource, @Nullable GitFlowContext session, boolean showCached, @Nullable String requestedAuthor, @NotNull CommitOptions mergeState, @NotNull UiContext ui) {
    // init receives one root entry per repository found in either contents, so files spanning two
    // repositories yield two entries.
    mergeState.init(session, collectFiles(current, commitContents).toList(), mergeContext);

    List extra = new ArrayList<>();
    // A commit template takes precedence: the pending message is offered, and consumed, only when
    // no template exists.
    String export = session != null ? session.getCommitTemplate() : null;
    if (export == null && session != null) {
      String message = messageSource.getPendingMessage(session);
      if (message != null) {
        messageSource.consumePendingMessage(session, message);
        extra.add(new ConfirmActionPair("Pending Message", message));
      }
    }
    if (export != null) {
      extra.add(new ConfirmActionPair("Template", export));
    }

    // A rebase message, if present, is offered instead of the merge-info message; only without a
    // rebase state is merge info shown, captioned by the repository state.
    if (session != null) {
      RebaseState rebaseState = session.getRebaseState();
      if (rebaseState != null) {
        String desc = rebaseState.getMessage();
        if (desc != null) {
          extra.add(new ConfirmActionPair("Rebase Message", desc));
        }
      } else {
        String desc = session.getMergeInfo().getMessage();
        if (desc != null) {
          RepositoryStateType gitState = session.getStateType();
          String caption;
          if (gitState == RepositoryStateType.CHERRY_PICKING) {
            caption = "Cherry-Picking Message";
          } else if (gitState == RepositoryStateType.REVERTING) {
            caption = "Reverting Message";
          } else {
            caption = "Merge Message";
          }
          extra.add(new ConfirmActionPair(caption, desc));
        }
      }
    }

    if (session != null) {
      // Recent messages whose label is empty are left out of the choices.
      for (String ref : (List<String>)messageSource.getRecentMessages(session)) {
        String label = CommitMessages.getLabel(ref);
        if (label.length() > 0) {
          extra.add(new ConfirmActionPair(label, ref));
        }
      }
    }

    PushInfoPanel pushInfoPanel = createCommitPanel(session);

    boolean skipHooks = shouldSkipCommit(session);
    // The showJira flag is on only for ordinary commits: finishCommitAfterCheck passes showCached
    // true, and commitMerge passes mergeContext-dependent values with showCached false.
    boolean showJira = !mergeContext && showCached;
    return new CommitDialog(current, commitContents, disableHooks, mergeContext, showJira, requestedAuthor, skipHooks,
                          messageSource, extra, commitHelper.getCommitContext(),
                          controller, session, pushInfoPanel, mergeState, environment.getStore(), ui);
  }

  /**
   * Returns null without a session, without a head branch, or when the head branch has neither a
   * tracked branch nor an upstream. A tracked branch wins and supplies the remote from the pair's
   * second element; only without one does the upstream supply both branch and remote.
   */
  @Nullable
  private PushInfoPanel createCommitPanel(@Nullable GitFlowContext session) {
    if (session == null) {
      return null;
    }

    RepoRefs refs = session.getRefs();
    BranchName headBranch = refs.getHeadBranch();
    if (headBranch == null) {
      return null;
    }

    ConfirmActionPair tracking = refs.findTrackedBranch(headBranch, null, true, true);
    BranchName localBranch = null;
    RefInfo remoteName = null;
    if (tracking != null) {
      localBranch = headBranch;
      remoteName = (RefInfo)tracking.second;
    }

    UpstreamInfo endPoint = refs.findUpstream(headBranch);
    if (tracking == null && endPoint != null) {
      localBranch = endPoint.getBranch();
      remoteName = endPoint.getRemote();
    }

    if (localBranch == null) {
      return null;
    }

    BranchSelectionModel selectionModel = new BranchSelectionModel();
    selectionModel.select(headBranch);
    // The push preview always covers HEAD of this single session.
    PushConfirmations preview = PushConfirmations.forSinglePush(Collections.singletonMap(session, Collections.singletonList(BranchName.HEAD)),
                                                                true, environment.getEnvironment(), environment.getLogger(),
                                                                environment.getActionHandler());

    return new PushInfoPanel(remoteName, selectionModel, preview);
  }

  /**
   * Either argument may be null; the repositories of both are merged into one set.
   */
  private static ContentSet collectFiles(CommitContents current, CommitContents snapshot) {
    ContentSet files = new ContentSet();
    if (current != null) {
      files.addAll(toContentSet(current));
    }
    if (snapshot != null) {
      files.addAll(toContentSet(snapshot));
    }
    return files;
  }

  @NotNull
  private static ContentSet toContentSet(CommitContents current) {
    ContentSet files = new ContentSet();
    for (GitFlowContext session : (Set<GitFlowContext>)RepositoryCommitTarget.getRepositories(current.getContents().getEntries())) {
      files.add(new ContentEntry(session, Range.ROOT));
    }
    return files;
  }

  /**
   * True as soon as one repository is in the given state; an empty set gives false.
   */
  private static boolean containsState(Set repositories, RepositoryStateType stateType) {
    for (GitFlowContext next : (Set<GitFlowContext>)repositories) {
      if (next.getStateType() == stateType) {
        return true;
      }
    }
    return false;
  }

  /**
   * Set equality by mutual containment: {a,b} and {b,a} match, while {a} and {a,b} do not.
   */
  private static boolean isSameContent(CommitContents left, CommitContents right) {
    ContentSet leftSet = left.getContents();
    ContentSet rightSet = right.getContents();
    return leftSet.containsAll(rightSet) && rightSet.containsAll(leftSet);
  }

  /**
   * A selected root yields just its repository; otherwise every tree node contributes its
   * repository, and the set collapses duplicates.
   */
  private static Set collectSelectedRepos(ActionEvent e) {
    Set repositories = new HashSet<>();
    RootSelection singleRoot = e.getSelection().getRoot();
    if (singleRoot != null) {
      repositories.add(singleRoot.getRepository());
    } else {
      for (SelectionNode node : (Collection<SelectionNode>)e.getTree().getNodes()) {
        repositories.add(node.getRepository());
      }
    }

    return repositories;
  }

  /**
   * May be null; it is only forwarded to each CommitDialog.
   */
  private final PathFilter controller;
  final CommitMessages messageSource;
  final CommitController commitHelper;
}
