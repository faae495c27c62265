package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the actions for the tools the user defined in the preferences
public abstract class ActionProvider {

    private final ProviderSettings settings;
    private final List<ActionBase> actions = new ArrayList<>();

    protected ActionProvider(@NotNull ProviderSettings settings) {
        this.settings = settings;
    }

    // null: the tool is not offered here
    @Nullable
    protected abstract ToolAction createToolAction(@NotNull ToolDef def);

    // reads the tool definitions again
    public void refresh() {
        actions.clear();
        for (ToolDef def : ToolDef.load(settings)) {
            final ToolAction action = createToolAction(def);
            if (action != null) {
                actions.add(action);
            }
        }
    }

    // read again each time, so that the menus follow Preferences > Tools
    @NotNull
    public List<ActionBase> getActions() {
        refresh();
        return Collections.unmodifiableList(actions);
    }
}
