/*
 * Holds the key bindings read from the config list under one key, in file order, and writes the
 * whole list back whenever bindings are added. The constructor fills the map from the list's
 * entries. addAll merges new bindings, rebuilds the list from the full map, then runs the single
 * onChange callback if one is set.
 */
package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the key bindings of one section of the accelerator file: a list of {action, keyStroke} entries
public final class AcceleratorMap {

    private final String key;
    private final ConfigNode config;
    /**
     * LinkedHashMap keeps the order in which entries were read or added, so the rewritten list
     * keeps it too; addAll may store a null key stroke for an action.
     */
    private final Map<ActionId, KeyStroke> accelerators = new LinkedHashMap<>();
    @Nullable
    private Runnable onChange;

    public AcceleratorMap(@NotNull String key, @NotNull ConfigNode config) {
        this.key = key;
        this.config = config;
        ConfigList list = config.getList(key);
        if (list != null) {
            // Entries without an "action" string are skipped; a later entry for the same action
            // replaces an earlier one.
            list.forEachEntry(entry -> {
                String action = entry.getString("action", null);
                if (action != null) {
                    accelerators.put(ActionId.of(action), KeyStroke.read("keyStroke", entry));
                }
            });
        }
    }

    // null: the action has no key (its default one is removed)
    @Nullable
    public KeyStroke get(@NotNull ActionId id) {
        return accelerators.get(id);
    }

    /**
     * Tells an action bound to null apart from an action with no entry, which get cannot do
     * because both return null.
     */
    public boolean contains(@NotNull ActionId id) {
        return accelerators.containsKey(id);
    }

    @NotNull
    public Map<ActionId, KeyStroke> getAll() {
        return Collections.unmodifiableMap(accelerators);
    }

    public void addAll(@NotNull Map<ActionId, KeyStroke> added) {
        // putAll replaces the binding of an action already present and appends the others at the
        // end.
        accelerators.putAll(added);
        // The whole map is written, not only the added bindings, so the config list always mirrors
        // the map.
        ConfigList list = new ConfigList();
        for (Map.Entry<ActionId, KeyStroke> entry : accelerators.entrySet()) {
            ConfigNode node = new ConfigNode();
            node.putString("action", entry.getKey().getId());
            // A null key stroke writes an entry with only the action name.
            if (entry.getValue() != null) {
                KeyStroke.write("keyStroke", entry.getValue(), node);
            }
            list.add(node);
        }
        config.putList(key, list);
        // Runs after putList, so a callback that saves the file sees the new list.
        if (onChange != null) {
            onChange.run();
        }
    }

    // run after addAll (e.g. to save the file the keys live in)
    public void setOnChange(@Nullable Runnable onChange) {
        this.onChange = onChange;
    }
}
