package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The file actions offered in the diff text's context menu. */
public final class DiffActions {
    private final List<ActionBase> actions;

    public DiffActions(@NotNull List<ActionBase> actions) {
        this.actions = actions;
    }

    @NotNull
    public List<ActionBase> getActions() {
        return actions;
    }
}
