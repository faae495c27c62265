/*
 * Holds a sidebar row's children in its own copy of the given list, so later changes to the
 * caller's list do not appear here.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The child rows of a sidebar row. */
public final class NodeChildren {
    private final List<SidebarNode> nodes;

    public NodeChildren(@NotNull List<SidebarNode> nodes) {
        this.nodes = new ArrayList<>(nodes);
    }

    @NotNull
    public List<SidebarNode> getNodes() {
        // Returns the held list itself, so changes made through it alter the children.
        return nodes;
    }
}
