/*
 * Keeps an insertion-ordered map from each repository to its group, with null for ungrouped, and
 * fires added or removed events to registered listeners. Every access to the map synchronizes on
 * the model. Listeners are called on the calling thread after the lock is released, from a
 * copy-on-write list.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the repositories list: each repository with its group (or none); tells its listeners of changes
public final class RepositoryModel {

    /**
     * Iteration follows first insertion; re-adding an existing ref replaces its group but keeps
     * its place.
     */
    private final Map<RepoRef2, RepoGroup> groups = new LinkedHashMap<>();
    private final List<RepositoryEvents> listeners = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull RepositoryEvents listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull RepositoryEvents listener) {
        listeners.remove(listener);
    }

    // runs the reader while no change can come in between
    public synchronized <T> T read(@NotNull Supplier<T> reader) {
        // Holds the same monitor as the other synchronized methods, so several calls inside the
        // reader see one state; the lock is reentrant.
        return reader.get();
    }

    @Nullable
    public synchronized RepoGroup getGroup(@NotNull RepoRef2 ref) {
        return groups.get(ref);
    }

    @NotNull
    public synchronized Set<RepoRef2> getRepos() {
        // A copy, so callers iterate without holding the lock.
        return new LinkedHashSet<>(groups.keySet());
    }

    @NotNull
    public synchronized Set<RepoRef2> getRepos(@Nullable RepoGroup group) {
        final Set<RepoRef2> repos = new LinkedHashSet<>();
        groups.forEach((ref, g) -> {
            // Objects.equals lets a null group collect the ungrouped repositories.
            if (Objects.equals(g, group)) {
                repos.add(ref);
            }
        });
        return repos;
    }

    public void add(@NotNull RepoRef2 ref, @Nullable RepoGroup group) {
        synchronized (this) {
            groups.put(ref, group);
        }
        // Fired also when the ref was already present and only its group changed.
        for (RepositoryEvents listener : listeners) {
            listener.onRepositoryAdded(ref);
        }
    }

    public void remove(@NotNull RepoRef2 ref) {
        synchronized (this) {
            // An unknown ref returns without notifying anyone.
            if (!groups.containsKey(ref)) {
                return;
            }
            groups.remove(ref);
        }
        for (RepositoryEvents listener : listeners) {
            listener.onRepositoryRemoved(ref);
        }
    }
}
