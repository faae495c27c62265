package norterex;

import org.jetbrains.annotations.NotNull;

/** Makes the unlinked node a filtered Git Log shows for a matched node; the matcher links it to its shown parents. */
public interface NodeMerger {
    @NotNull
    GraphNode2 merge(@NotNull GraphNode2 node);
}
