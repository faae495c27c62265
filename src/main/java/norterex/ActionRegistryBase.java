package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the actions of a window by id, with the ones that replace them in context menus and in the commits view
public abstract class ActionRegistryBase {
    protected final ToolbarGroup rootId = new ToolbarGroup("root");
    // actions kept alive but in no menu, toolbar or key table
    protected final List<ActionBase> unlistedActions = new ArrayList<>();
    // actions whose enabled state follows every selection change
    protected final List<ActionBase> trackedActions = new ArrayList<>();
    protected final List<ActionBase> changesPanelActions = new ArrayList<>();

    private final ActionManager actionManager;
    private final Map<ActionId, ActionBase> actions = new LinkedHashMap<>();
    private final Map<ActionId, ActionBase> contextOverrides = new LinkedHashMap<>();
    private final Map<ActionId, ActionBase> commitsOverrides = new LinkedHashMap<>();

    protected ActionRegistryBase(@NotNull ActionManager actionManager) {
        this.actionManager = actionManager;
    }

    // the toolbar entries the window starts with
    protected static void registerBaseToolbarActions(@NotNull ToolbarGroup toolbarGroup, @NotNull LibRegistry libRegistry) {
        libRegistry.getToolbarIds().forEach(toolbarGroup::addId);
    }

    protected void register(@NotNull ActionId id, @NotNull ActionBase action) {
        actions.put(id, action);
        actionManager.register(id, action);
    }

    protected void registerContextOverride(@NotNull ActionId id, @NotNull ActionBase action) {
        contextOverrides.put(id, action);
    }

    protected void registerCommitsOverride(@NotNull ActionId id, @NotNull ActionBase action) {
        commitsOverrides.put(id, action);
    }

    @NotNull
    public Map<ActionId, ActionBase> getActions() {
        return Collections.unmodifiableMap(actions);
    }

    @Nullable
    public ActionBase getAction(@NotNull ActionId id) {
        return actions.get(id);
    }

    // the action of a context menu: its override if there is one
    @Nullable
    public ActionBase getContextAction(@NotNull ActionId id) {
        final ActionBase action = contextOverrides.get(id);
        return action != null ? action : actions.get(id);
    }

    // the action as the commits view runs it: its override if there is one
    @Nullable
    public ActionBase getCommitsAction(@NotNull ActionId id) {
        final ActionBase action = commitsOverrides.get(id);
        return action != null ? action : actions.get(id);
    }

    @NotNull
    public List<ActionBase> getTrackedActions() {
        return Collections.unmodifiableList(trackedActions);
    }

    @NotNull
    public List<ActionBase> getChangesPanelActions() {
        return Collections.unmodifiableList(changesPanelActions);
    }
}
