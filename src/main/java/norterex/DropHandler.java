/*
 * Turns a drop on the log into a list of DropOperation choices and presents them. Callers build
 * the list with collectRefOperations for dragged refs or with collectCommitOperations for dragged
 * commits, then pass it to showDropMenu. showDropMenu shows an info popup, runs a single operation
 * directly when it needs no confirmation, or opens a popup menu at the cursor. Each operation
 * keeps this handler and its RepoEnvironment, which supply job support, history support and UI
 * when it runs. A null entry in the list stands for a menu separator.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

public class DropHandler {
  /**
   * A shared setting read by isDropAllowed; when true it admits any ref and overrides the
   * remote-branch switch in LogOptions.
   */
  public static final BooleanProp allowAllRefsDraggable = new @QPropDescB(key = "log.dragAndDrop.allowAllRefsToBeDragged", alternates = "log.allowAllRefsToBeDragged", def = false, needsRestart = false, desc = "If `true`, all refs may be dragged, e.g. remote branches.") AllowAllRefsDragProp();

  /**
   * A NORMAL head capability allows every ref operation. RESTRICTED passes only when onlyTarget is
   * true, which refOperations uses before offering an update-ref operation.
   */
  public static boolean isRefDraggable(@NotNull GitFlowContext context, boolean onlyTarget) {
    final HeadCapability capabilities = HeadCapability.of(context);
    return capabilities == HeadCapability.NORMAL || (onlyTarget && capabilities == HeadCapability.RESTRICTED);
  }

  /**
   * These are package-visible so the operation classes can reach job support, history support and
   * the browser; refs is handed to the cherry-pick job.
   */
  final RepoEnvironment context;
  final RefsModel refs;

  private final LogOptions settings;
  private final Control dropControl;
  /**
   * One popup instance is reused, so showDropMenu hides any earlier message before showing a new
   * one.
   */
  private final MessagePopup popup = new MessagePopup();

  public DropHandler(Control dropControl, RepoEnvironment context, LogOptions settings, RefsModel refs) {
    this.dropControl = dropControl;
    this.context = context;
    this.settings = settings;
    this.refs = refs;
  }

  public boolean isDropAllowed(@NotNull BranchName ref) {
    // && binds tighter than ||, so a remote branch also needs the LogOptions switch, while the
    // global setting admits any ref, even one of none of these kinds.
    return ref.isHead() || ref.isLocal() || ref.isTag() || ref.isRemote() && settings.isRemoteBranchDragEnabled() || allowAllRefsDraggable.getValue();
  }

  @NotNull
  public List collectRefOperations(@NotNull List transfers, @NotNull GerritContext options, @NotNull GitFlowContext state) {
    final List res = new ArrayList();
    final List refs = new ArrayList<>();
    // Only GerritJobContext transfers take part; any other dragged object is ignored here.
    transfers.forEach(t -> {
      if (t instanceof GerritJobContext) {
        refs.add((GerritJobContext)t);
      }
    });
    // Sources without a ref (BranchName.NONE, as RefSource.ofTarget builds them) come first and
    // can only yield check-out choices.
    for (GerritJobContext t: (List<GerritJobContext>)refs) {
      final BranchName ref = t.getRepository();
      if (BranchName.NONE.equals(ref)) {
        res.addAll(branchOperations(t.getOptions(), options, state));
      }
    }
    // A null separator between the target-only choices and the per-ref choices; showDropMenu draws
    // it as a menu separator.
    res.add(null);
    for (GerritJobContext t: (List<GerritJobContext>)refs) {
      final BranchName ref = t.getRepository();
      if (!BranchName.NONE.equals(ref)) {
        // A ref rejected by isDropAllowed, such as a remote branch while the switch is off, adds
        // nothing.
        if (isDropAllowed(ref)) {
          res.addAll(refOperations(t, options, state));
        }
      }
    }
    // The separator alone must not count as a result. If removing nulls leaves nothing, an empty
    // list is returned so showDropMenu shows its no-action message; otherwise the list is returned
    // with its separators.
    final List unique = new ArrayList(res);
    CollectionUtil.removeNulls(unique);
    return unique.size() > 0 ? res : Collections.emptyList();
  }

  @NotNull
  public Collection collectCommitOperations(@NotNull List transfers, @NotNull GerritContext options, @NotNull GitFlowContext state) {
    final List commits = new ArrayList<>();
    for (Object t: transfers) {
      if (t instanceof DraggedCommit) {
        commits.add((DraggedCommit)t);
      }
    }
    final List result = new ArrayList<>();
    final BranchName head = options.getRepository();
    // A cherry-pick is offered only when the drop target has a branch and reports isForced, so the
    // result holds at most one operation.
    if (head != null && options.isForced()) {
      final AbstractDropOperation op = cherryPickOperation(commits, head, state);
      if (op != null) {
        result.add(op);
      }
    }
    return result;
  }

  public void showDropMenu(final List ops) {
    // Any earlier message is hidden first, and nothing is shown once the control has been
    // disposed.
    popup.hide();
    if (dropControl.isDisposed())
      return;
    if (ops.isEmpty()) {
      final String txt = "There is no action available for this drop operation.";
      popup.show(txt, PopupAnchor.CURSOR, false, dropControl, NotificationStyle.INFO);
      return;
    }
    // A single entry is never the null separator, because collectRefOperations returns an empty
    // list rather than a lone separator.
    if (ops.size() == 1) {
      final DropOperation op = (DropOperation) ops.get(0);
      if (!op.isEnabled()) {
        popup.show("Drop operation " + op.getDetail() + " is not possible.", PopupAnchor.CURSOR, false, dropControl, NotificationStyle.INFO);
        return;
      }
      // Only an operation that needs no confirmation runs without a menu; AbstractDropOperation
      // asks for confirmation unless overridden, so its subclasses still get a one-entry menu.
      if (!op.isConfirmRequired()) {
        op.execute();
        return;
      }
    }

    final Shell shell = dropControl.getShell();
    PopupMenus.show(
      (MenuFiller) menu -> {
        for (final DropOperation op: (List<DropOperation>)ops) {
          if (op == null) {
            menu.addSeparator();
            continue;
          }
          final ActionBase action = new OperationMenuItem(DropHandler.this, op);
          action.setText(op.getTitle());
          action.setEnabled(op.isEnabled());
          menu.add(action);
        }
        menu.addSeparator();
        menu.add(new CancelMenuItem(DropHandler.this, "Cancel"));
      }
      , shell.getDisplay().getCursorLocation(), shell);
  }

  /** Returns the drop operations for a dragged source that has no ref. */
  private List branchOperations(@NotNull ConflictSides target, @NotNull GerritContext drop, @NotNull GitFlowContext state) {
    // The source must have a resolution, the head capability must be NORMAL, and the source must
    // have the same ConflictSides as the drop target; otherwise nothing is offered.
    if (!ConflictSides.hasResolution(target, true)) {
      return Collections.emptyList();
    }

    if (!isRefDraggable(state, false) ||
        !Objects.equals(target, drop.getOptions())) {
      return Collections.emptyList();
    }

    // Dropping on a local branch that is not checked out offers a checkout of that branch. Any
    // other drop, such as one on HEAD's branch, on a remote branch or on a bare commit, offers a
    // checkout of the target commit.
    if (drop.getRepository() != null && drop.getRepository().isLocal() && !isHeadAt(drop, state)) {
      return Collections.singletonList(
        new CheckOutRefOperation(this, CheckoutCommand.getName(), "Check Out '" + drop.getRepository().getName() + "'", state, context, drop));
    }

    final CommitId remoteRef = drop.getRemoteRef();
    // When HEAD has no branch and already points at the target commit, a checkout would change
    // nothing.
    if (state.getHeadBranch() == null && Objects.equals(state.getHeadCommit(), remoteRef)) {
      // Nothing do to
      return Collections.emptyList();
    }
    return Collections.singletonList(
      new CheckOutCommitOperation(this, CheckoutCommand.getName(), "Check Out " + RevisionLabels.format(remoteRef), state, context, remoteRef));
  }

  /** Returns a list of drop operations for a dragged ref. */
  private List refOperations(@NotNull GerritJobContext ref, @NotNull GerritContext to, @NotNull GitFlowContext state) {
    // The head capability must be NORMAL for any operation in this method.
    if (!isRefDraggable(state, false)) {
      return Collections.emptyList();
    }
    final ConflictSides refOptions = ref.getOptions();
    if (!ConflictSides.hasResolution(refOptions, true)) {
      return Collections.emptyList();
    }

    // sameTarget chooses below between merge and rebase or the subtree and submodule variants.
    final boolean sameTarget = Objects.equals(refOptions, to.getOptions());
    final BranchName fromBranch = ref.getRepository();
    final BranchName toBranch = to.getRepository();
    final CommitId oid = to.getRemoteRef();
    final List result = new ArrayList();

    // Dragging the checked-out branch offers a reset of HEAD to the target commit, unless HEAD is
    // already there. Dragging any other ref with a known commit offers moving that ref to the
    // target commit, if it is not already at it.
    if (Objects.equals(fromBranch, state.getHeadBranch())) {
      if (!Objects.equals(oid, state.getHeadCommit()) &&
          isRefDraggable(state, false)) {
        result.add(resetOperation(oid, describeSource(to), state));
      }
    } else {
      if (ref.findRemoteRef() != null) {
        if (isRefDraggable(state, true) && !Objects.equals(ref.findRemoteRef(), oid)) {
          result.add(updateRefOperation(ref, oid, describeSource(to), state));
        }
      }
    }

    if (toBranch == null) {
      // Not dropped on a ref, so no merge or rebase
      return result;
    }

    // Push is offered only for a local branch dropped on the push target that PushJob.getTarget
    // finds for it in the config.
    if (fromBranch.isLocal() && toBranch.equals(PushJob.getTarget(state.getConfig(), fromBranch))) {
      result.add(new GerritPushJob(this, "Push", "Push '" + fromBranch.getName() + "' to '" + toBranch.getName() + "'", state, context, ref));
    }

    // On the checked-out branch, matching sides give merge and rebase, a non-submodule gives a
    // subtree merge, and a submodule gives a commit of its path. For example, dragging local
    // 'feature' with matching sides onto checked-out 'main' yields Set 'feature' to 'main', then
    // Push if 'main' is its push target, then Merge 'feature' and Rebase HEAD to 'feature'.
    if (isHeadAt(to, state)) {
      // Drop target is currently checked out
      if (sameTarget) {
        result.add(mergeOperation(ref, state));
        result.add(rebaseOperation(ref.getRepository(), state));
      } else if (!refOptions.isSubmodule()) {
        result.add(mergeSubtreeOperation(ref, state));
      } else {
        result.add(new GerritCommitJob(this, "Commit", "Commit '" + refOptions.requireResolution(true).getPath() + "' at '" + fromBranch.getName() + "'", state, context, ref));
      }
    } else {
        // Rebase
      if (sameTarget && (fromBranch.isHead() || Objects.equals(fromBranch, state.getHeadBranch()))) {
        result.add(rebaseOperation(toBranch, state));
      }
    }

    return result;
  }

  private AbstractDropOperation resetOperation(@NotNull CommitId commit, @NotNull String detail, @NotNull GitFlowContext state) {
    return new ResetHeadOperation(DropHandler.this, ResetCommand.getName(), "Reset HEAD to " + detail, state, context, commit);
  }

  /**
   * The dragged ref's name and the target commit go into the UpdateRefOperation, which moves that
   * ref when it runs.
   */
  private AbstractDropOperation updateRefOperation(@NotNull GerritJobContext dragged, @NotNull CommitId oid, @NotNull String detail, @NotNull GitFlowContext state) {
    return new UpdateRefOperation(DropHandler.this, "Update Ref", "Set '" + dragged.getRepository().getName() + "' to " + detail, state, context, dragged, oid);
  }

  private AbstractDropOperation mergeOperation(@NotNull GerritJobContext dragged, @NotNull GitFlowContext state) {
    return new MergeOperation(DropHandler.this, "Merge", "Merge '" + dragged.getRepository().getName() + "'", state, context, dragged);
  }

  private AbstractDropOperation mergeSubtreeOperation(@NotNull GerritJobContext dragged, @NotNull GitFlowContext state) {
    return new MergeSubtreeOperation(DropHandler.this, "Merge Subtree", "Merge subtree '" + dragged.getRepository().getName() + "'", state, context, dragged);
  }

  private AbstractDropOperation rebaseOperation(@NotNull BranchName dragged, @NotNull GitFlowContext state) {
    return new RebaseOperation(DropHandler.this, "Rebase", "Rebase HEAD to '" + dragged.getName() + "'", state, context, dragged);
  }

  @Nullable
  private AbstractDropOperation cherryPickOperation(@NotNull List dragged, @NotNull BranchName target, @NotNull GitFlowContext state) {
    // Returns null, so no cherry-pick is offered, when nothing was dragged, when any commit's
    // source has no Range, or when RangeResolver cannot combine the ranges.
    if (dragged.isEmpty()) {
      return null;
    }
    final List oids = new ArrayList<>();
    // A set, so commits that share a range add that range only once.
    final Set ranges = new HashSet<>();
    for (DraggedCommit it: (List<DraggedCommit>)dragged) {
      final Range range = it.getSource().getDirectory(true);
      if (range == null) {
        return null;
      }
      oids.add(it.getCommitId());
      ranges.add(range);
    }
    final RangeSelection set = RangeResolver.resolve(ranges, context.getBrowser());
    if (set == null) {
      return null;
    }
    // The ids are reversed from the drag order; for example, dragged [c, b, a] are picked as [a,
    // b, c].
    Collections.reverse(oids);
    // A single commit is named in the label; two or more are just called commits.
    final String detail = oids.size() == 1 ? RevisionLabels.format((CommitId)oids.get(0)) : "commits";
    return new CherryPickOperation(DropHandler.this, CherryPickCommand.getName(), "Cherry-Pick " + detail + " to '" + target.getName() + "'", state, context, oids, set, target);
  }

  /**
   * Objects.equals treats two nulls as equal, so a drop target with no branch counts as HEAD
   * whenever HEAD also has no branch.
   */
  private static boolean isHeadAt(@NotNull GerritContext options, @NotNull GitFlowContext state) {
    final BranchName branch = state.getHeadBranch();
    return Objects.equals(branch, options.getRepository());
  }

  /**
   * Uses the quoted branch name and falls back to the formatted commit, e.g. 'main' for a branch
   * drop.
   */
  private static String describeSource(@NotNull GerritContext drop) {
    return drop.getRepository() != null ? "'" + drop.getRepository().getName() + "'" : RevisionLabels.format(drop.getRemoteRef());
  }
}
