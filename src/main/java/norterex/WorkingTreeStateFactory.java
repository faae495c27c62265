package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Working Tree and Index in the Log: switches between showing them always and on demand (stored as log.wtIndex.onDemand). */
public final class WorkingTreeStateFactory implements ActionFactory {
    private final WorkingTreeState state;

    public WorkingTreeStateFactory(@NotNull WorkingTreeState state) {
        this.state = state;
    }

    @Override
    @NotNull
    public String getText() {
        return "Always Show Working Tree and Index";
    }

    @Override
    @Nullable
    public Runnable create(@NotNull ActionContext context) {
        final StashLifetime mode = state.getMode();
        return mode == null ? null : () -> state.setMode(mode == StashLifetime.permanent ? StashLifetime.ondemand : StashLifetime.permanent);
    }
}
