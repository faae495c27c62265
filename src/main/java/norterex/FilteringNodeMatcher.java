/*
 * Goes through the nodes of the display order one by one, keeps those the test accepts, and
 * returns each passed through the merger, in that order.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/** The plain Log filter: shows the matching commits in display order, without graph edges between them. */
public final class FilteringNodeMatcher implements NodeMatcher {
    private final NodeMerger merger;
    private final NodeOrder order;
    private final NodeSource source;

    public FilteringNodeMatcher(@NotNull NodeMerger merger, @NotNull NodeOrder order, @NotNull NodeSource source) {
        this.merger = merger;
        this.order = order;
        this.source = source;
    }

    @NotNull
    public NodeSource getSource() {
        return source;
    }

    @NotNull
    @Override
    public List<GraphNode2> match(@NotNull Predicate<GraphNode2> test, @NotNull CancelFlag cancel) throws AuthException {
        List<GraphNode2> shown = new ArrayList<>();
        for (GraphNode2 node : order.getNodes()) {
            // Checked before each node; a cancelled match throws AuthException, so the caller gets
            // no partial list.
            if (cancel.isCancelled()) throw new AuthException();
            // The test sees the node as ordered, and only accepted nodes are merged.
            if (test.test(node)) shown.add(merger.merge(node));
        }
        return shown;
    }
}
