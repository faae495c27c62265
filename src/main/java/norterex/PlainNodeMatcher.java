/*
 * Accepts every node of the log. matchNode puts each node into the store and remembers its parent
 * ids in arrival order, and finish, called afterwards, links the parents by resolving those ids
 * through nodeFor.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/** Shows every node of an unfiltered Mercurial Log. */
public final class PlainNodeMatcher implements HgNodeMatcher {
    private final NodeStore store;
    private final Map<GraphNode, CommitId[]> parents = new LinkedHashMap<>();

    public PlainNodeMatcher(@NotNull NodeStore store) {
        this.store = store;
    }

    @Override
    public boolean matchNode(@NotNull GraphNode node, @NotNull CommitId[] parentIds, @NotNull CancelFlag cancelFlag) {
        store.add(node);
        parents.put(node, parentIds);
        return true;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void finish(boolean complete, @NotNull Function<CommitId, GraphNode> nodeFor) {
        for (Map.Entry<GraphNode, CommitId[]> entry : parents.entrySet()) {
            // Only nodes that still have no parents are linked, so a node that already has parents
            // is not given them twice.
            if (entry.getKey().getParents().isEmpty()) {
                for (CommitId parent : entry.getValue()) {
                    entry.getKey().addParent(nodeFor.apply(parent));
                }
            }
        }
    }
}
