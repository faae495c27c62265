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

    // adds an entry that runs the callback in the view's context
    @NotNull
    public ActionInfo addAction(@NotNull ActionContext context, @NotNull String label, @NotNull ActionCallback callback) {
        ActionBase action = new ActionBase(label) {
            @Override
            protected void perform() {
                callback.perform(context);
            }
        };
        add(action);
        return new ActionInfo(action);
    }

    @NotNull
    public List<ActionBase> getActions() {
        return Collections.unmodifiableList(actions);
    }
}
