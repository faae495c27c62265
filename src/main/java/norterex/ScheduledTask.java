package norterex;

import org.jetbrains.annotations.NotNull;

/** A {@link PendingTask} handed to a {@link TaskRunner}: runs it and reports the error it ends with to the callbacks. */
final class ScheduledTask implements Runnable {
    private final PendingTask task;
    private final CommandResult result;
    private final TaskOptions options;
    private final DiffOptions callbacks;

    ScheduledTask(@NotNull PendingTask task, @NotNull CommandResult result, @NotNull TaskOptions options, @NotNull DiffOptions callbacks) {
        this.task = task;
        this.result = result;
        this.options = options;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        try {
            task.run(result);
        }
        catch (GitException2 | RuntimeException e) {
            callbacks.showError(e);
        }
    }
}
