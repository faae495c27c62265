package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Drag and drop between the rows ({@code T}) of a view. */
public interface DragDropSupport<T> {
    /** What dragging {@code source} at column {@code clickedColumn} drags ({@link DraggedItem}s); empty when it can't be dragged. */
    @NotNull
    List createDraggableObjects(@NotNull T source, int clickedColumn);

    /** Whether the dragged objects (and the cell items they were dragged from) may be dropped on {@code target}. */
    boolean canDropOn(@NotNull List draggedObjects, @NotNull List dragComponents, @NotNull T target, boolean copy);

    void dropOn(@NotNull List draggedObjects, @NotNull List dragComponents, @NotNull T target, boolean copy);
}
