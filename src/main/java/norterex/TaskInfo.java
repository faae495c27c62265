package norterex;

import org.jetbrains.annotations.NotNull;

/** How a task is shown while it runs: its name, the flag that cancels it, and whether it runs in the background (no progress dialog). */
public final class TaskInfo extends CommandSpec {
    private final CancelSource cancelSource;
    private boolean background;

    public TaskInfo(@NotNull String name, @NotNull CancelSource cancelSource) {
        super(name);
        this.cancelSource = cancelSource;
    }

    @NotNull
    public CancelSource getCancelSource() {
        return cancelSource;
    }

    public boolean isBackground() {
        return background;
    }

    @NotNull
    public TaskInfo setBackground(boolean background) {
        this.background = background;
        return this;
    }
}
