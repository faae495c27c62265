/*
 * Runs at most one load at a time through the task runner: each start cancels the pending load
 * before it submits the new task.
 */
package norterex;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

/** An {@link AsyncLoader} that submits its loads to a {@link TaskRunner}. */
public final class TaskAsyncLoader implements AsyncLoader {
    private final @NotNull TaskRunner taskRunner;
    private Future<?> current;

    public TaskAsyncLoader(@NotNull TaskRunner taskRunner) {
        this.taskRunner = taskRunner;
    }

    @Override
    public synchronized void start(@NotNull Runnable task) {
        // cancel(true) also interrupts a load that is already running; both methods synchronize,
        // so concurrent callers can't lose a Future.
        cancel();
        current = taskRunner.submit(task);
    }

    @Override
    public synchronized void cancel() {
        if (current != null) {
            current.cancel(true);
            current = null;
        }
    }
}
