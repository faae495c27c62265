/*
 * Holds listeners and hands each change event to every one of them, in the order they were added.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/** Listeners to a model's change events. */
public final class EventRegistry {
    /**
     * A copy-on-write list means fire iterates a snapshot. A listener added during fire misses
     * that event, and an exception thrown by one listener stops delivery to the rest.
     */
    private final List<Consumer<ChangeEvent>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull Consumer<ChangeEvent> listener) {
        listeners.add(listener);
    }

    public void fire(@NotNull ChangeEvent event) {
        for (Consumer<ChangeEvent> listener : listeners) {
            listener.accept(event);
        }
    }
}
