/*
 * Filters Mercurial Log nodes as they arrive and reconnects the ones it keeps afterwards.
 * matchNode records the parents of every offered commit, rejected or not, and stores a merged copy
 * of each accepted node in arrival order. finish then walks each shown node's recorded ancestry
 * past hidden commits and links it to the first shown commits reached on each path. finish must
 * follow all matchNode calls, since it can only bridge commits recorded by then.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/** Shows the nodes of a Mercurial Log that a filter accepts, each linked to its nearest shown ancestors. */
public final class HgFilteringNodeMatcher implements HgNodeMatcher {

    /** The filter: whether a node with these parents is shown. */
    public interface Filter {
        boolean matches(@NotNull GraphNode node, @NotNull CommitId[] parents);
    }

    private final HgNodeMerger merger;
    private final NodeStore store;
    private final Filter filter;
    private final Map<CommitId, CommitId[]> parents = new HashMap<>();
    private final Map<CommitId, GraphNode> shown = new LinkedHashMap<>();
    private boolean complete;

    public HgFilteringNodeMatcher(@NotNull HgNodeMerger merger, @NotNull NodeStore store, @NotNull Filter filter) {
        this.merger = merger;
        this.store = store;
        this.filter = filter;
    }

    @Override
    public boolean matchNode(@NotNull GraphNode node, @NotNull CommitId[] parentIds, @NotNull CancelFlag cancelFlag) {
        CommitId commitId = node.getCommitId();
        if (commitId == null || cancelFlag.isCancelled()) {
            return false;
        }
        // Parents are recorded before filtering so that finish can walk through rejected commits
        // to shown ancestors.
        parents.put(commitId, parentIds);
        if (!filter.matches(node, parentIds)) {
            return false;
        }
        // The merged copy, not the offered node, is stored and later given its parents.
        GraphNode copy = merger.merge(node, node.getRefs(), true);
        shown.put(commitId, copy);
        store.add(copy);
        return true;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public void finish(boolean complete, @NotNull Function<CommitId, GraphNode> nodeFor) {
        for (Map.Entry<CommitId, GraphNode> entry : shown.entrySet()) {
            GraphNode node = entry.getValue();
            Set<CommitId> seen = new HashSet<>();
            Deque<CommitId> todo = new ArrayDeque<>();
            addAll(todo, parents.get(entry.getKey()));
            while (!todo.isEmpty()) {
                CommitId id = todo.pop();
                // The seen set stops revisits where paths rejoin: two hidden parents sharing one
                // shown ancestor link it only once.
                if (!seen.add(id)) {
                    continue;
                }
                GraphNode parent = shown.get(id);
                if (parent != null) {
                    // A shown commit ends the walk on that path; its own ancestors are not
                    // searched.
                    node.addParent(parent);
                } else {
                    // A hidden commit passes the walk on to its recorded parents; a commit that
                    // was never offered has none, which ends the path.
                    addAll(todo, parents.get(id));
                }
            }
        }
        this.complete = complete;
    }

    private static void addAll(Deque<CommitId> todo, CommitId[] ids) {
        if (ids != null) {
            for (CommitId id : ids) {
                todo.add(id);
            }
        }
    }
}
