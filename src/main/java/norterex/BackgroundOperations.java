/*
 * Tells registered listeners when a background operation completes. The copy-on-write list lets
 * listeners be added or removed from any thread, even during operationCompleted. Each notification
 * loop walks a snapshot, so such changes take effect from the next call.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

// tells interested parties whenever a background operation has completed
public final class BackgroundOperations {

    private final List<TaskCompletionListener> listeners = new CopyOnWriteArrayList<>();

    public void addCompletionListener(@NotNull TaskCompletionListener listener) {
        listeners.add(listener);
    }

    public void removeCompletionListener(@NotNull TaskCompletionListener listener) {
        listeners.remove(listener);
    }

    public void operationCompleted() {
        for (TaskCompletionListener listener : listeners) {
            listener.taskCompleted();
        }
    }
}
