package norterex;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Orders the nodes of a Mercurial Log: nodes without a commit (merge in progress) first, then by revision, newest first. */
public final class NodeSorter {
    private NodeSorter() {
    }

    public static void sort(@NotNull List<GraphNode> nodes) {
        nodes.sort(Comparator.comparingInt(NodeSorter::revision).reversed());
    }

    private static int revision(GraphNode node) {
        LogEntry entry = node.getEntry();
        return entry == null ? Integer.MAX_VALUE : entry.getPosition();
    }
}
