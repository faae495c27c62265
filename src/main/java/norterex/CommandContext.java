package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Log window an action was started in: its selection follows what the action did. */
final class CommandContext {
    private final LogWindow log;

    CommandContext(@NotNull LogWindow log) {
        this.log = log;
    }

    @Nullable
    ActionContext getActionContext() {
        return log.getContext();
    }

    /** Reloads the Log (HEAD moved) and selects the commit. */
    void execute(@NotNull CheckoutSelection selection, boolean addToSelection, @Nullable ActionContext context) {
        log.refresh();
        if (selection.getCommitId() != null) {
            RevisionHandler.select(log, selection.getCommitId().getHash(), 100);
        }
    }
}
