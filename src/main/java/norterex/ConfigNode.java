/*
 * Wraps one YAML mapping as a map from keys to strings, nested ConfigNodes or ConfigLists. Each
 * typed getter returns the value only when it has that type, so a missing key and a key holding
 * another type read alike; contains tells them apart.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a mapping of a YAML configuration file: keys to strings, nested mappings or lists
public final class ConfigNode {

    final Map<String, Object> entries;

    public ConfigNode() {
        // A LinkedHashMap keeps the keys in insertion order.
        this(new LinkedHashMap<>());
    }

    /**
     * Keeps the given map itself rather than a copy, so changes made through either side show in
     * both.
     */
    ConfigNode(@NotNull Map<String, Object> entries) {
        this.entries = entries;
    }

    @Nullable
    public String getString(@NotNull String key, @Nullable String def) {
        Object value = entries.get(key);
        return value instanceof String ? (String)value : def;
    }

    public void putString(@NotNull String key, @NotNull String value) {
        entries.put(key, value);
    }

    @Nullable
    public ConfigNode getNode(@NotNull String key) {
        Object value = entries.get(key);
        return value instanceof ConfigNode ? (ConfigNode)value : null;
    }

    @Nullable
    public ConfigList getList(@NotNull String key) {
        Object value = entries.get(key);
        return value instanceof ConfigList ? (ConfigList)value : null;
    }

    public void putList(@NotNull String key, @NotNull ConfigList list) {
        entries.put(key, list);
    }

    public void remove(@NotNull String key) {
        entries.remove(key);
    }

    public boolean contains(@NotNull String key) {
        return entries.containsKey(key);
    }
}
