package norterex;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Enables the rebase dialog's table actions after the selection whenever it changes. */
class SelectionChangeListener {
    @NotNull
    final RebaseInteractivePage owner;
    @NotNull
    private final List<ActionBase> actions;

    SelectionChangeListener(@NotNull RebaseInteractivePage owner, @NotNull ActionBase... actions) {
        this.owner = owner;
        this.actions = Arrays.asList(actions);
    }

    void selectionChanged(@NotNull TableView table) {
        for (ActionBase action : actions) {
            if (action instanceof TableAction) {
                ((TableAction)action).update();
                action.updateState(); // the buttons show the new state
            }
        }
    }
}
