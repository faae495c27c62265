/*
 * Keeps, per field name in the order first added, whether a text filter searches that field and
 * whether its state is persisted. add registers a name or overwrites an existing one, and
 * setEnabled accepts only names added before.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** The fields a Log text filter can search ("author", "message", ...), each on or off; persistent ones keep their state. */
public final class FilterColumns {
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Map<String, Boolean> persistent = new LinkedHashMap<>();

    public void add(@NotNull String name, boolean enabledByDefault, boolean persist) {
        enabled.put(name, enabledByDefault);
        persistent.put(name, persist);
    }

    public boolean isEnabled(@NotNull String name) {
        // Unknown names read as disabled instead of failing.
        return Boolean.TRUE.equals(enabled.get(name));
    }

    public void setEnabled(@NotNull String name, boolean on) {
        // Rejects names that add never registered, so the enabled map cannot gain a column that
        // has no persistent entry.
        if (!enabled.containsKey(name)) throw new IllegalArgumentException("Unknown filter column: " + name);
        enabled.put(name, on);
    }

    public boolean isPersistent(@NotNull String name) {
        return Boolean.TRUE.equals(persistent.get(name));
    }

    @NotNull
    public List<String> getNames() {
        // A copy that callers may change; its order is that of each name's first add.
        return new ArrayList<>(enabled.keySet());
    }
}
