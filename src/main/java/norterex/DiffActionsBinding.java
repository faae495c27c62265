package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Actions whose state follows what the diff pane shows; updated whenever it shows another diff. */
public final class DiffActionsBinding {
    private final List<ActionBase> actions;

    public DiffActionsBinding(@NotNull List<ActionBase> actions) {
        this.actions = actions;
    }

    void updateAll() {
        for (ActionBase action : actions) {
            action.updateState();
        }
    }
}
