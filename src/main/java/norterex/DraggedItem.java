package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A node being dragged, and the cell item (a ref label) it was dragged by, if any. */
public final class DraggedItem {
    @NotNull
    private final GraphNode2 node;
    @Nullable
    private final ColumnItem item;

    public DraggedItem(@NotNull GraphNode2 node, @Nullable ColumnItem item) {
        this.node = node;
        this.item = item;
    }

    @NotNull
    public GraphNode2 getNode() {
        return node;
    }

    @Nullable
    public ColumnItem getItem() {
        return item;
    }
}
