package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the actions of one window by id, for its menus, toolbar and key bindings
public final class ActionManager {
    private final Map<ActionId, ActionBase> actions = new LinkedHashMap<>();

    public void register(@NotNull ActionId id, @NotNull ActionBase action) {
        actions.put(id, action);
    }

    @Nullable
    public ActionBase get(@NotNull ActionId id) {
        return actions.get(id);
    }

    @NotNull
    public Map<ActionId, ActionBase> getActions() {
        return Collections.unmodifiableMap(actions);
    }
}
