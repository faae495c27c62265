/*
 * Maps each StateKey to its task. Both methods lock the cache, and getTasks returns a read-only
 * copy, so callers can iterate while put runs.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** The task started for each {@link StateKey}. */
public final class StateCache {
    private final Map<StateKey, ActionBase> tasks = new HashMap<>();

    @NotNull
    public synchronized Map<StateKey, ActionBase> getTasks() {
        return Collections.unmodifiableMap(new HashMap<>(tasks));
    }

    public synchronized void put(@NotNull StateKey key, @NotNull ActionBase task) {
        // A second put with the same key replaces the earlier task.
        tasks.put(key, task);
    }
}
