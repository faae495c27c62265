package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Makes the nodes of the Log's graph: one per commit, and the working-tree node. */
public final class NodeFactory {
    @NotNull
    public GraphNode2 create(@NotNull CommitId commitId, boolean selected, @NotNull PushState pushState, @Nullable NodeInfo info,
                             boolean pinned, boolean pending) {
        return CommitEntry.create(commitId, selected, pushState, info != null ? info.getLabel() : null, pinned, pending);
    }

    /** The node of the working tree, named by its state. */
    @NotNull
    public GraphNode2 create(@NotNull String name, @NotNull ChangeArea area) {
        return CommitEntry.createFromPath(name, area);
    }
}
