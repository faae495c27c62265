/*
 * Filters the ordered commit nodes to those passing the test, optionally adding merge commits
 * whose merged-in parents lead to a match, and links each kept node to its nearest kept ancestors.
 * A backward pass over the order marks nodes from which a match is reachable through parents; a
 * forward pass copies the kept nodes through the merger in the original order; a last pass
 * searches each kept node's parents through dropped nodes until it meets kept ones.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * The topological Log filter: shows the matching commits, each linked to its nearest shown ancestors; optionally also the
 * merge commits through whose merged-in side a matching commit is reachable.
 */
public final class TopoNodeMatcher implements NodeMatcher {
    private final NodeMerger merger;
    private final NodeOrder order;
    private final NodeSource source;
    private final boolean includeContainingMerges;

    public TopoNodeMatcher(@NotNull NodeMerger merger, @NotNull NodeOrder order, @NotNull NodeSource source, boolean includeContainingMerges) {
        this.merger = merger;
        this.order = order;
        this.source = source;
        this.includeContainingMerges = includeContainingMerges;
    }

    @NotNull
    public NodeSource getSource() {
        return source;
    }

    @NotNull
    @Override
    public List<GraphNode2> match(@NotNull Predicate<GraphNode2> test, @NotNull CancelFlag cancel) throws AuthException {
        List<GraphNode2> nodes = order.getNodes();
        Set<GraphNode2> matching = new HashSet<>();
        Set<GraphNode2> reaching = new HashSet<>();
        // parents come after their children: walk backwards so that a node's parents are known first
        for (int i = nodes.size() - 1; i >= 0; i--) {
            // Cancellation is checked once per node and ends the match with an AuthException.
            if (cancel.isCancelled()) throw new AuthException();
            GraphNode2 node = nodes.get(i);
            List parents = node.getParents();
            boolean reaches = false;
            boolean mergedInReaches = false;
            for (int p = 0; p < parents.size(); p++) {
                // A parent other than the first is a merged-in side: for a merge with parents A
                // and B where B reaches a match, the merge is marked and, with
                // includeContainingMerges set, kept.
                if (reaching.contains(parents.get(p))) {
                    reaches = true;
                    if (p > 0) mergedInReaches = true;
                }
            }
            if (test.test(node) || includeContainingMerges && mergedInReaches) {
                matching.add(node);
                reaches = true;
            }
            if (reaches) reaching.add(node);
        }

        // Keyed by object identity, from each kept original node to its copy.
        Map<GraphNode2, GraphNode2> shown = new IdentityHashMap<>();
        List<GraphNode2> result = new ArrayList<>();
        for (GraphNode2 node : nodes) {
            if (matching.contains(node)) {
                GraphNode2 copy = merger.merge(node);
                shown.put(node, copy);
                result.add(copy);
            }
        }
        for (Map.Entry<GraphNode2, GraphNode2> entry : shown.entrySet()) {
            Set<GraphNode2> seen = new HashSet<>();
            // Searches from the node's own parents; seen stops shared ancestors being walked
            // twice.
            Deque<GraphNode2> todo = new ArrayDeque<GraphNode2>(entry.getKey().getParents());
            while (!todo.isEmpty()) {
                GraphNode2 parent = todo.pop();
                if (!seen.add(parent)) continue;
                GraphNode2 shownParent = shown.get(parent);
                // The search stops at the first kept node on each path, so with kept C, dropped B
                // and kept A, C gets A as its parent.
                if (shownParent != null) {
                    entry.getValue().addParent(shownParent);
                } else {
                    todo.addAll(parent.getParents());
                }
            }
        }
        return result;
    }
}
