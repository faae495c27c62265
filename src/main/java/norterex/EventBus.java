/*
 * Maps each listener to the setting keys it subscribed to. publish calls each listener whose keys
 * overlap the changed set exactly once, passing it the whole changed set.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

// tells the windows which settings changed ("settings.toolbar.git", ...); each listener hears once per change
public final class EventBus {

    /**
     * Insertion order is kept, so listeners hear changes in the order they first subscribed.
     */
    private final Map<SettingsListener, Set<String>> subscriptions = new LinkedHashMap<>();

    public synchronized void subscribe(@NotNull String key, @NotNull SettingsListener listener) {
        // Subscribing again adds the key to the listener's set; a repeated key is ignored.
        subscriptions.computeIfAbsent(listener, l -> new LinkedHashSet<>()).add(key);
    }

    public synchronized void unsubscribe(@NotNull SettingsListener listener) {
        subscriptions.remove(listener);
    }

    public void publish(@NotNull Set<String> changedKeys) {
        final Map<SettingsListener, Set<String>> copy;
        synchronized (this) {
            // The map is copied under the lock and callbacks run outside it. A listener that
            // subscribes or unsubscribes during delivery does not change the current round.
            copy = new LinkedHashMap<>(subscriptions);
        }
        for (Map.Entry<SettingsListener, Set<String>> entry : copy.entrySet()) {
            if (entry.getValue().stream().anyMatch(changedKeys::contains)) {
                entry.getKey().settingsChanged(changedKeys);
            }
        }
    }
}
