package norterex;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

// the id of an action, as used in menus, toolbars and key bindings
public final class ActionId {

    private static final Map<String, ActionId> IDS = new ConcurrentHashMap<>();

    private final String id;

    private ActionId(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public static ActionId of(@NotNull String id) {
        return IDS.computeIfAbsent(id, ActionId::new);
    }

    // the ids known so far, by name
    @NotNull
    public static Collection<ActionId> all() {
        return new TreeMap<>(IDS).values();
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
