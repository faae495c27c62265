/*
 * Keeps the list's items and listeners under this object's lock and notifies listeners only
 * outside it, over a copy. Adding or removing notifies only when the list really changed;
 * replaceItems notifies no one, while refresh sends a notice on demand.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The items (repositories and groups) shown in a repositories list; listeners are told after each change.
 */
public final class RepoListModel implements ChangeNotifier {

    private final List<Object> items = new ArrayList<>();
    private final List<ChangeNotifier> listeners = new ArrayList<>();

    public synchronized void addListener(@NotNull ChangeNotifier listener) {
        listeners.add(listener);
    }

    @NotNull
    public synchronized List<Object> getItems() {
        // A copy, so callers can iterate while other threads change the items.
        return new ArrayList<>(items);
    }

    public synchronized void replaceItems(@NotNull List<Object> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    public void addRepository(@NotNull Repository repo) {
        synchronized (this) {
            // Duplicates are found by equals; adding one again changes nothing and sends no
            // notice.
            if (items.contains(repo)) {
                return;
            }
            items.add(repo);
        }
        // Outside the synchronized block, so listener code never runs while this lock is held.
        notifyChanged();
    }

    public void removeRepository(@NotNull Repository repo) {
        synchronized (this) {
            if (!items.remove(repo)) {
                return;
            }
        }
        notifyChanged();
    }

    public void refresh() {
        notifyChanged();
    }

    @Override
    public void notifyChanged() {
        final List<ChangeNotifier> copy;
        synchronized (this) {
            // Copied under the lock, so a listener that adds a listener during notification cannot
            // break the loop.
            copy = new ArrayList<>(listeners);
        }
        for (ChangeNotifier listener : copy) {
            listener.notifyChanged();
        }
    }
}
