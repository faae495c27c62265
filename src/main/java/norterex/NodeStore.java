package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The nodes a Mercurial Log graph shows, in the order they were matched. */
public final class NodeStore {
    private final List<GraphNode> nodes = new ArrayList<>();

    public synchronized void add(@NotNull GraphNode node) {
        nodes.add(node);
    }

    @NotNull
    public synchronized List<GraphNode> getNodes() {
        return new ArrayList<>(nodes);
    }
}
