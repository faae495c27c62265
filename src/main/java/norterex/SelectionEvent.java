package norterex;

import org.jetbrains.annotations.NotNull;

/** Tells the listeners of a {@link SelectionSource} which choice is selected now. */
public final class SelectionEvent {
    @NotNull
    private final SelectionTarget target;

    public SelectionEvent(@NotNull SelectionTarget target) {
        this.target = target;
    }

    @NotNull
    public SelectionTarget getTarget() {
        return target;
    }
}
