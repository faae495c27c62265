/*
 * Keeps a list of Listener2 callbacks; fire passes its data, which may be null, to each of them on
 * the calling thread, in the order they were added.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The listeners of one source of changes; fire() tells each of them. */
public final class ChangeListeners {
    /**
     * Copy-on-write, so listeners can be added or removed while fire iterates; a listener removed
     * during a fire still gets that call, because the iteration works on a snapshot.
     */
    private final List<Listener2> listeners = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull Listener2 listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull Listener2 listener) {
        listeners.remove(listener);
    }

    public void fire(@Nullable Object data) {
        for (Listener2 listener : listeners) {
            listener.notifyChanged(data);
        }
    }
}
