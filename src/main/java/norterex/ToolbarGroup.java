package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// a named group of toolbar entries, in the order they were added
public final class ToolbarGroup {
    private final String name;
    private final List<ActionId> ids = new ArrayList<>();

    public ToolbarGroup(@NotNull String name) {
        this.name = name;
    }

    // adds the action to the group and registers it with the window's actions
    public void add(@NotNull ActionId id, @NotNull ActionBase action, @NotNull ActionManager actionManager) {
        actionManager.register(id, action);
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    // an entry whose action the window registers under the id
    public void addId(@NotNull ActionId id) {
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public List<ActionId> getIds() {
        return Collections.unmodifiableList(ids);
    }
}
