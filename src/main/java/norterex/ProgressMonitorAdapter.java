/*
 * Serializes calls into a ProgressMonitor3 so that the stdout and stderr pump threads of one
 * process never run inside the target at the same time; every method only forwards the call under
 * the adapter's own lock.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Lets the stdout and stderr pumps of a process feed one message handler, one line at a time. */
final class ProgressMonitorAdapter implements ProgressMonitor3 {
    private final ProgressMonitor3 target;

    private ProgressMonitorAdapter(@NotNull ProgressMonitor3 target) {
        this.target = target;
    }

    @NotNull
    public static ProgressMonitor3 adapt(@NotNull ProgressMonitor3 handler) {
        // An adapter is returned as it is, so wrapping twice adds no second lock; two separate
        // adapters of one target still do not exclude each other.
        return handler instanceof ProgressMonitorAdapter ? handler : new ProgressMonitorAdapter(handler);
    }

    @Override
    public synchronized void showExecutedCommand(@Nullable Path workingPath, @NotNull List args) {
        target.showExecutedCommand(workingPath, args);
    }

    @Override
    public synchronized void onInfo(@NotNull String message) {
        target.onInfo(message);
    }

    @Override
    public synchronized void onOutput(@NotNull String output) {
        target.onOutput(output);
    }

    @Override
    public synchronized void onError(@NotNull String message) {
        target.onError(message);
    }

    @Override
    public synchronized void onDone() {
        target.onDone();
    }
}
