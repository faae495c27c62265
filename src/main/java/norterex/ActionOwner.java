package norterex;

import org.jetbrains.annotations.NotNull;

/** The part of a window that owns an item's actions; they run their operations on its parent's operator. */
final class ActionOwner {
    @NotNull
    final OperationSupport parent;

    ActionOwner(@NotNull OperationSupport parent) {
        this.parent = parent;
    }
}
