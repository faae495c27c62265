/*
 * Keeps an insertion-ordered set of ActionId options and runs each registered Runnable after
 * setShown really changes that set. Listeners get no argument, so they read the new state back
 * through isShown or getShown.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Which file states the Files view shows besides the changed files (SHOW_UNTRACKED, SHOW_IGNORED, SHOW_UNCHANGED); its listeners hear of changes. */
public final class WatchManager {
    private final Set<ActionId> shown;
    private final List<Runnable> listeners = new ArrayList<>();

    public WatchManager(@NotNull Collection<ActionId> shown) {
        // Copied into a set of its own, so later changes to the caller's collection do not change
        // what is shown; duplicates collapse to one entry.
        this.shown = new LinkedHashSet<>(shown);
    }

    public boolean isShown(@NotNull ActionId option) {
        return shown.contains(option);
    }

    public void setShown(@NotNull ActionId option, boolean show) {
        // add and remove return true only when the set changes, so turning on an option that is
        // already shown notifies nobody.
        if (show ? shown.add(option) : shown.remove(option)) {
            // Iterates a copy, so a listener that registers another listener does not break the
            // loop.
            for (Runnable listener : new ArrayList<>(listeners)) {
                listener.run();
            }
        }
    }

    @NotNull
    public Set<ActionId> getShown() {
        // A read-only view, not a snapshot: it reflects later setShown calls.
        return Collections.unmodifiableSet(shown);
    }

    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }
}
