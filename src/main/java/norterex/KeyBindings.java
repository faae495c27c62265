package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the actions of a window by the key strokes bound to their ids
public final class KeyBindings {
    private final Map<KeyStroke, ActionBase> actions = new LinkedHashMap<>();
    private final ContextProvider contextProvider;

    public KeyBindings(@NotNull Map<ActionId, ActionBase> actions, @NotNull KeySource source, @NotNull ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
        for (Map.Entry<ActionId, ActionBase> entry : actions.entrySet()) {
            final KeyStroke keyStroke = source.get(entry.getKey());
            if (keyStroke != null) {
                this.actions.put(keyStroke, entry.getValue());
            }
        }
    }

    @Nullable
    public ActionBase getAction(@NotNull KeyStroke keyStroke) {
        return actions.get(keyStroke);
    }

    // runs the action bound to the key stroke while the window has a context; false: no such action or it is disabled
    public boolean perform(@NotNull KeyStroke keyStroke) {
        final ActionBase action = actions.get(keyStroke);
        if (action == null || contextProvider.getActionContext() == null) {
            return false;
        }
        if (action instanceof FactoryAction) {
            ((FactoryAction) action).update();
        }
        if (!action.isEnabled()) {
            return false;
        }
        action.start();
        return true;
    }
}
