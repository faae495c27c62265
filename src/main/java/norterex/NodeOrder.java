package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The nodes of a Git Log graph in display order: children before their parents. */
public interface NodeOrder {
    @NotNull
    List<GraphNode2> getNodes();
}
