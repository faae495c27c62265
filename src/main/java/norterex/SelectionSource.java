/*
 * Holds the chosen SelectionTarget. When apply is given a target that is not the same object, it
 * stores the target and passes one SelectionEvent to each registered listener, in the order they
 * were added.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Holds which of several choices is selected and tells its listeners when another one is chosen. */
public final class SelectionSource {
    private final List<Consumer<SelectionEvent>> listeners = new ArrayList<>();
    @Nullable
    private SelectionTarget target;

    public void addListener(@NotNull Consumer<SelectionEvent> listener) {
        listeners.add(listener);
    }

    public void apply(@NotNull SelectionTarget target) {
        if (this.target == target) {
            return;
        }
        this.target = target;
        final SelectionEvent event = new SelectionEvent(target);
        // Iterates over a copy, so a listener may add listeners while it is being notified.
        for (Consumer<SelectionEvent> listener : new ArrayList<>(listeners)) {
            listener.accept(event);
        }
    }
}
