/*
 * Turns a clicked log graph node into draggable items and works out which actions a drop onto
 * another node offers. canDropOn and dropOn both build the list through dropActions: canDropOn
 * only tests that it is non-empty, while dropOn hands it to the DropHandler's menu. dropActions
 * first asks moveCommitActions for single-commit moves and stops there on a Ctrl drag. Otherwise
 * it adds ref operations and, where allowed, the actions from refDragActions. The settings are
 * read on every call.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogDragAndDropHandler implements DragDropSupport<GraphNode2> {

	/**
	 * Default true: the commit node is always dragged along with any refs. With false, the commit
	 * is added only when no ref or HEAD item was picked.
	 */
	private static final BooleanProp DRAG_REF_ALSO_DRAGS_COMMIT = new @QPropDescB(
			key = "log.dragAndDrop.draggingARefShouldAlsoDragCommit",
			needsRestart = false,
			def = true,
			desc = "If `true`, dragging a ref also drags the commit. If `false`, only the ref is dragged.") DraggingRefDragsCommitProp();

	private static final BooleanProp ADVANCED_OPS_ON_ANCESTORS = new @QPropDescB(
			key = "log.dragAndDrop.offerAdvancedOperationsForDropsOntoAncestors",
			needsRestart = false,
			def = false,
			desc = "If `true`, advanced operations (like Rebase) will be offered even when dragging commits(s) onto ancestors.") AdvancedOpsOnAncestorsProp();

	static final BooleanProp MOVE_COMMIT_CONFIRMATION = new @QPropDescB(
			key = "log.dragAndDrop.moveCommitNeedsConfirmation",
			needsRestart = false,
			def = true,
			desc = "This option defines whether the Move Commit command triggered by drag-and-drop directly can be applied (`false`) or shows a confirmation popup (`true`).") MoveCommitConfirmationProp();

	private final SelectionModel model;
	final RepositoryAccess dragHelper;
	private final ViewSettings refStore;
	private final WorkingTreeConfig settings;
	final CommitHelper commitHelper;
	private final DropHandler refFilter;

	public LogDragAndDropHandler(@NotNull final SelectionModel model,
			@NotNull final RepositoryAccess dragHelper,
			@NotNull final ViewSettings refStore,
			@NotNull final WorkingTreeConfig settings,
			@NotNull final CommitHelper commitHelper,
			@NotNull final DropHandler refFilter) {
		this.model = model;
		this.dragHelper = dragHelper;
		this.refStore = refStore;
		this.settings = settings;
		this.commitHelper = commitHelper;
		this.refFilter = refFilter;
	}

	/**
	 * Builds the drag payload from the items in the clicked column. Example: a column with two
	 * refs the DropHandler allows gives two ref entries, plus the commit entry when the setting is
	 * true. A column with no allowed ref or HEAD item yields only the commit, with a null column
	 * item. A node without a commit id yields an empty list.
	 */
	@NotNull
	@Override
	public List createDraggableObjects(@NotNull final GraphNode2 pSource, final int clickedColumn) {
		final CommitId commitId = pSource.getCommitId();
		if (commitId == null) {
			return Collections.emptyList();
		}

		final ConflictSides pSides = pSource.getSides();
		final List entries = new ArrayList<>();
		for (final ColumnItem columnItem : (List<ColumnItem>) pSource.getSelection().getItemsAt(clickedColumn)) {
			final Object item = columnItem.getValue();
			if (item instanceof RefItem) {
				final RefItem ref = (RefItem) item;
				if (refFilter.isDropAllowed(ref.getRef())) {
					final GraphNode2 draggableRef = DragNodeFactory.forRef(
							commitId, ref.getRef(), pSides, ref.getDetail());
					entries.add(new DraggedItem(draggableRef, columnItem));
				}
			} else if (item == "HEAD") {
				final GraphNode2 targetRef = DragNodeFactory.ofTarget(pSides);
				entries.add(new DraggedItem(targetRef, columnItem));
			}
		}

		// Add plain commit if not dragging any refs or if the settings is active.
		if (entries.isEmpty() || DRAG_REF_ALSO_DRAGS_COMMIT.getValue()) {
			entries.add(new DraggedItem(pSource, null));
		}

		return entries;
	}

	/**
	 * Offers no drop while the model is loading or has no repository context; otherwise it allows
	 * the drop only if at least one action would be offered.
	 */
	@Override
	public boolean canDropOn(@NotNull final List pDraggedObjects, @NotNull final List pDragComps, @NotNull final GraphNode2 targetNode, final boolean copy) {
		if (model.isLoading()) {
			return false;
		}

		final GitFlowContext repoState = model.getContext(false);
		if (repoState == null) {
			return false;
		}

		return dropActions(pDraggedObjects, pDragComps, targetNode, copy, repoState).size() > 0;
	}

	/**
	 * Recomputes the actions for the final drop, with Ctrl meaning copy, and hands them to the
	 * drop menu; without a context nothing is shown.
	 */
	@Override
	public void dropOn(@NotNull final List lastDragObjects, @NotNull final List lastDragComponents, @NotNull final GraphNode2 lastDragTarget, final boolean lastDragWithCtrl) {
		final GitFlowContext repoState = model.getContext(false);
		if (repoState == null) {
			return;
		}
		
		refFilter.showDropMenu(dropActions(lastDragObjects, lastDragComponents, lastDragTarget, lastDragWithCtrl, repoState));
	}

	/**
	 * Returns no actions when the context has no repository. isUnrestricted lifts the stash,
	 * pseudo-remote and working-tree target limits below, and lets symbolic branch names count as
	 * the target ref.
	 */
	private List dropActions(final List lastDragObjects, final List lastDragComponents, final GraphNode2 lastDragTarget, final boolean lastDragCtrl, @NotNull final GitFlowContext repoState) {
		if (dragHelper.findRepository(repoState) == null) {
			return Collections.emptyList();
		}

		final boolean empty = settings.isUnrestricted();

		final List<GraphNode2> dragNodes = new ArrayList<>();
		ConflictSides dragSides = null;
		for (Object item : lastDragObjects) {
			if (item instanceof ColumnItem) {
				item = ((ColumnItem)item).getValue();
			}
			if (!(item instanceof GraphNode2)) {
				continue;
			}
			final GraphNode2 node2 = (GraphNode2)item;
			dragNodes.add(node2);

			final ConflictSides srcSides = node2.getSides();
			// dragSides ends as the sides shared by the dragged nodes, or null as soon as one
			// node's sides differ from the first; the loop stops at that difference.
			if (dragSides == null) {
				dragSides = srcSides;
			} else if (!Objects.equals(srcSides, dragSides)) {
				dragSides = null;
				break;
			}
		}

		final boolean sameSides = ConflictSides.hasResolution(dragSides, true);
		final ConflictSides commonSides = sameSides ? dragSides : ConflictSides.EMPTY;

		final List result = new ArrayList<>();

		final List moveCommitActions = moveCommitActions(lastDragTarget, dragNodes, commonSides, lastDragCtrl, repoState);
		// A non-null list, even an empty one, means the drag passed every single-commit check in
		// moveCommitActions. This flag later suppresses refDragActions unless the ancestors
		// setting is on.
		final boolean singleCommit = moveCommitActions != null;
		if (singleCommit) {
			result.addAll(moveCommitActions);
		}

		if (lastDragCtrl) {
			// When copying, only the commit actions are offered.
			return result;
		}

		BranchName targetRef = null;
		// The last dragged component that unwraps to a branch name wins; symbolic names are
		// skipped unless the config is unrestricted.
		for (final Object towhoDragObject : lastDragComponents) {
			final Object item = unwrapDragItem(towhoDragObject);
			if (item instanceof BranchName && (!BranchName.isSymbolic((BranchName) item) || empty)) {
				targetRef = (BranchName) item;
			}
		}

		if (!empty) {
			if (lastDragTarget.getStash() != null) {
				// Dragging onto stash => ignore ref operations.
				return result;
			}

			final RepoRemote pRemote = lastDragTarget.getRemote();
			if (pRemote != null && pRemote.isPseudo()) {
				// Dragging onto pseudo-remote => ignore ref operations.
				return result;
			}

			if (SelectionModel.isWorkingTreeNode(lastDragTarget)) {
				// Dragging onto staged/unstaged => ignore ref operations.
				return result;
			}
		}

		// Ref operations are collected only for targets that have a commit id. isCurrentBranch is
		// true when the chosen target ref is the head branch.
		final CommitId dragTarget = lastDragTarget.getCommitId();
		if (dragTarget != null) {
			final boolean isCurrentBranch = targetRef != null && Objects.equals(repoState.getHeadBranch(), targetRef);
			final GerritContext context = new GerritContext(dragTarget, targetRef, lastDragTarget.getSides(), isCurrentBranch);
			result.addAll(refFilter.collectRefOperations(lastDragObjects, context, repoState));
		}

		// Example: one commit dragged onto a node that passes the moveCommitActions checks, with
		// the ancestors setting at its default false, gives only the move-commit actions and the
		// ref operations above.
		final boolean suppressRefOperations = singleCommit && !ADVANCED_OPS_ON_ANCESTORS.getValue();
		if (!suppressRefOperations) {
			result.addAll(refDragActions(dragNodes, commonSides, lastDragTarget, targetRef, repoState));
		}

		return result;
	}

	/**
	 * Returns null when refs are not draggable, the drag and target sides differ, there is not
	 * exactly one dragged node, that node is not a COMMIT, or the target is not a commit, merge or
	 * root. Otherwise it returns one MoveCommitAction, or an empty list when no common commit is
	 * found.
	 */
	@Nullable
	private List moveCommitActions(final GraphNode2 targetNode, final List dragNodes, @NotNull final ConflictSides dragSides, final boolean lastDragCtrl, @NotNull final GitFlowContext repoState) {
		if (!DropHandler.isRefDraggable(repoState, false)) {
			return null;
		}
		if (!ConflictSides.isSameResolution(dragSides, targetNode.getSides())) {
			return null;
		}

		if (dragNodes.size() != 1) {
			return null;
		}
		final GraphNode2 node = (GraphNode2)dragNodes.get(0);

		if (node.getType() != NodeType.COMMIT) {
			return null;
		}
		if (!hasMovableType(targetNode)) {
			return null;
		}

		// A copy drag looks for a common parent accepted by MovableCommitFilter and takes the
		// action's flag from the search result, which must not be null. A plain drag looks for a
		// common child and passes true for both flags.
		if (lastDragCtrl) {
			final TreeEntry entry = CommitGraphUtil.findCommonParent(dragNodes, targetNode, new MovableCommitFilter(this, repoState));
			final GraphNode2 commonParent = (GraphNode2) entry.first;
			if (commonParent != null) {
				return Collections.singletonList(
						new MoveCommitAction(this, node, commonParent, (Boolean) Check.notNull((Boolean) entry.second), false, repoState));
			}
		} else {
			final TreeEntry entry = CommitGraphUtil.findCommonChild(dragNodes, targetNode, new MovableCommitFilter(this, repoState));
			final GraphNode2 commonChild = (GraphNode2) entry.first;
			if (commonChild != null) {
				return Collections.singletonList(
						new MoveCommitAction(this, node, commonChild, true, true, repoState));
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Returns nothing when refs are not draggable, there is no repository, any dragged node lacks
	 * a commit id, or the target lacks one. In restricted mode, any dragged node from a stash or a
	 * pseudo-remote also empties the result.
	 */
	private Collection refDragActions(@NotNull final List dragNodes, @NotNull final ConflictSides dragSides, @NotNull final GraphNode2 targetNode, @Nullable BranchName targetRef, @NotNull final GitFlowContext repoState) {
		if (!DropHandler.isRefDraggable(repoState, false)) {
			return Collections.emptyList();
		}

		if (dragHelper.findRepository(repoState) == null) {
			return Collections.emptyList();
		}

		for (final Object dragNode1 : dragNodes) {
			final GraphNode2 dragNode = (GraphNode2) dragNode1;

			final boolean empty = settings.isUnrestricted();
			if (!empty) {
				if (dragNode.getStash() != null) {
					// Dragging from stash => ignore ref drags.
					return Collections.emptyList();
				}

				final RepoRemote pRemote = dragNode.getRemote();
				if (pRemote != null && pRemote.isPseudo()) {
					// Dragging from pseudo-remote => ignore ref drags.
					return Collections.emptyList();
				}
			}
			if (dragNode.getCommitId() == null) {
				// Dragging from staged/unstaged => ignore ref drags.
				return Collections.emptyList();
			}
		}

		final CommitId targetCommit = targetNode.getCommitId();
		if (targetCommit == null) {
			// Dropping onto staged/unstaged => ignore ref operations.
			return Collections.emptyList();
		}

		if (targetRef == null || !targetRef.isLocal()) {
			targetRef = GraphNode2.getPrimaryBranch(targetNode);
		}
		final boolean isCurrentBranch = targetRef != null && Objects.equals(repoState.getHeadBranch(), targetRef);

		final ConflictSides targetSides = targetNode.getSides();

		final GerritContext refContext = new GerritContext(targetCommit, targetRef, targetSides, isCurrentBranch);

		final List result = new ArrayList<>();
		// Each dragged commit id is passed once, wrapped as DraggedCommit, so two nodes of one
		// commit give a single entry.
		result.addAll(refFilter.collectCommitOperations(dragNodes.stream().map(n -> ((GraphNode2) n).getCommitId()).distinct().map(id -> new DraggedCommit(dragHelper, (CommitId) id)).toList(), refContext, repoState));

		// Ref moves are added only when isInRange accepts the drag count between 1 and 2, no
		// dragged commit is the target commit, and the sides match.
		if (MathUtil.isInRange(1, dragNodes.size(), 2) && !GraphNode2.collectCommitIds((Collection) dragNodes).contains(targetCommit)
				&& ConflictSides.isSameResolution(dragSides, targetSides)) {
			result.addAll(new RefMoveActions(dragNodes, targetNode, repoState, refStore).build());
		}
		return result;
	}

	/**
	 * Maps a drag component to the value checked as a branch name: HEAD becomes BranchName.HEAD,
	 * ref and branch items become their ref or branch, and anything else is returned unchanged.
	 */
	private static Object unwrapDragItem(Object towhoDragObject) {
		if (towhoDragObject == "HEAD") {
			return BranchName.HEAD;
		}
		if (towhoDragObject instanceof RefItem) {
			return ((RefItem) towhoDragObject).getRef();
		}
		if (towhoDragObject instanceof BranchItem) {
			return ((BranchItem) towhoDragObject).getBranch();
		}
		return towhoDragObject;
	}

	private static boolean hasMovableType(final GraphNode2 node) {
		final NodeType type = node.getType();
		return type == NodeType.COMMIT || type == NodeType.MERGE || type == NodeType.ROOT;
	}

}
