package norterex;

import org.jetbrains.annotations.NotNull;

/** The command an operation runs as: where its git output and its own messages go. */
public final class GitCommand2 {
    private final ProgressMonitor3 monitor;

    public GitCommand2(@NotNull ProgressMonitor3 monitor) {
        this.monitor = monitor;
    }

    @NotNull
    public ProgressMonitor3 getMonitor() {
        return monitor;
    }

    public void addError(@NotNull String message) {
        monitor.onError("error: " + message);
    }

    public void addWarning(@NotNull String message) {
        monitor.onInfo(message);
    }
}
