/*
 * Keeps a list of Runnable listeners that subclasses notify through fireChanged.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Base of filter models: tells its listeners when the filter changed. */
public abstract class FilterModelBase {
    /**
     * Duplicates are kept: a listener added twice runs twice, and removeListener drops one
     * occurrence.
     */
    private final List<Runnable> listeners = new ArrayList<>();

    public final void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    public final void removeListener(@NotNull Runnable listener) {
        listeners.remove(listener);
    }

    protected final void fireChanged() {
        // Iterates a copy, so a listener can add or remove listeners while it is being notified.
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }
}
