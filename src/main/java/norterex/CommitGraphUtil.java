package norterex;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where a dragged commit can go in the Log graph: along first parents over movable commits only. */
final class CommitGraphUtil {
    private CommitGraphUtil() {
    }

    /** (target, true) when the single dragged node is a first-parent ancestor of the target over movable commits; else (null, null). */
    @NotNull
    static TreeEntry findCommonChild(@NotNull List dragNodes, @NotNull GraphNode2 target, @NotNull Predicate<GraphNode2> movable) {
        return reaches(target, (GraphNode2) dragNodes.get(0), movable) ? new TreeEntry(target, Boolean.TRUE, null) : new TreeEntry(null, null, null);
    }

    /** (target, true) when the target is a first-parent ancestor of the single dragged node over movable commits; else (null, null). */
    @NotNull
    static TreeEntry findCommonParent(@NotNull List dragNodes, @NotNull GraphNode2 target, @NotNull Predicate<GraphNode2> movable) {
        return reaches((GraphNode2) dragNodes.get(0), target, movable) ? new TreeEntry(target, Boolean.TRUE, null) : new TreeEntry(null, null, null);
    }

    private static boolean reaches(@NotNull GraphNode2 from, @Nullable GraphNode2 to, @NotNull Predicate<GraphNode2> movable) {
        for (GraphNode2 node = from; node != to; node = (GraphNode2) node.getParents().get(0)) {
            if (!movable.test(node)) {
                return false;
            }
        }
        return from != to;
    }
}
