package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// the actions a tool bar shows, in order
public final class ToolBarModel {

    private final List<ActionBase> actions = new ArrayList<>();

    public void add(@NotNull ActionBase action) {
        actions.add(action);
    }

    @NotNull
    public List<ActionBase> getActions() {
        return Collections.unmodifiableList(actions);
    }
}
