package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/** The Log nodes a commit may be moved across: plain commits (no merges, roots or special rows) of the repository of the drag. */
final class MovableCommitFilter implements Predicate<GraphNode2> {
    private final LogDragAndDropHandler handler;
    @NotNull
    private final GitFlowContext state;

    MovableCommitFilter(LogDragAndDropHandler handler, @NotNull GitFlowContext state) {
        this.handler = handler;
        this.state = state;
    }

    @Override
    public boolean test(@NotNull GraphNode2 node) {
        return node.getType() == NodeType.COMMIT && node.getCommitId() != null && node.getParentCount() == 1 && !node.getParents().isEmpty()
               && handler.dragHelper.findRepository(state) != null;
    }
}
