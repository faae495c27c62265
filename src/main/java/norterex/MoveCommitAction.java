/*
 * Describes a drag-and-drop operation that moves one Log commit before or after another and runs
 * it through the handler's commit helper. The title, the enabled state and the execution all
 * derive from the two nodes. The operation is enabled only when a base commit for the rebase can
 * be found, and whether it needs confirmation comes from a shared setting.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Drop of a commit onto another commit of its branch: moves it right after (or before) that commit. */
final class MoveCommitAction implements DropOperation {
    private final LogDragAndDropHandler handler;
    private final GraphNode2 node;
    private final GraphNode2 target;
    private final boolean after;
    private final boolean targetIsChild;
    private final GitFlowContext state;

    MoveCommitAction(LogDragAndDropHandler handler, GraphNode2 node, GraphNode2 target, boolean after, boolean targetIsChild, GitFlowContext state) {
        this.handler = handler;
        this.node = node;
        this.target = target;
        this.after = after;
        this.targetIsChild = targetIsChild;
        this.state = state;
    }

    @NotNull
    @Override
    public String getTitle() {
        // Yields, for example, "Move <id> after <id>", with both ids formatted by RevisionLabels.
        return "Move " + RevisionLabels.format(node.getCommitId()) + (after ? " after " : " before ") + RevisionLabels.format(target.getCommitId());
    }

    @NotNull
    @Override
    public String getDetail() {
        return "Move Commit";
    }

    @Override
    public boolean isEnabled() {
        return base() != null;
    }

    @Override
    public boolean isConfirmRequired() {
        return LogDragAndDropHandler.MOVE_COMMIT_CONFIRMATION.getValue();
    }

    @Override
    public void execute() {
        handler.commitHelper.moveCommit(state, node.getCommitId(), target.getCommitId(), after, base());
    }

    // the parent of the older of the two: the rebase replays everything above it
    private CommitId base() {
        // When the target is the child, the dragged node is the older commit, so its parents are
        // used; otherwise the target's are.
        final List parents = (targetIsChild ? node : target).getRealParents();
        // A node with no real parents gives null, which disables the action; only the first parent
        // is ever used as the base.
        return parents == null || parents.isEmpty() ? null : (CommitId) parents.get(0);
    }
}
