/*
 * Maps ids to SSH session factories in a plain HashMap. Lookups go both ways: by id directly, and
 * by factory through a scan of all entries.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.dvcs.transport.ssh.SshSessionFactory;

// the session factories of the UIs by id (callers synchronize)
public final class UiRegistry {

    private final Map<Long, SshSessionFactory> factories = new HashMap<>();

    public boolean containsKey(long id) {
        return factories.containsKey(id);
    }

    public boolean containsValue(@NotNull SshSessionFactory factory) {
        return factories.containsValue(factory);
    }

    public void put(long id, @NotNull SshSessionFactory factory) {
        // Replaces any factory already stored under the same id.
        factories.put(id, factory);
    }

    @Nullable
    public SshSessionFactory get(long id) {
        return factories.get(id);
    }

    /**
     * Compares by identity and returns the id of the first match in hash order. A factory that
     * isn't stored throws IllegalArgumentException.
     */
    public long getKey(@NotNull SshSessionFactory factory) {
        for (Map.Entry<Long, SshSessionFactory> entry : factories.entrySet()) {
            if (entry.getValue() == factory) {
                return entry.getKey();
            }
        }
        throw new IllegalArgumentException("not registered: " + factory);
    }

    // removes the factory and returns its id
    public long removeValue(@NotNull SshSessionFactory factory) {
        // getKey throws for an unregistered factory before anything is removed.
        long id = getKey(factory);
        factories.remove(id);
        return id;
    }

    public void remove(long id) {
        factories.remove(id);
    }
}
