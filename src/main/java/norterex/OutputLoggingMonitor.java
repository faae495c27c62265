/*
 * Wraps a ProgressMonitor3, logging commands, output and errors at info level before passing each
 * call on unchanged. Only onInfo and onDone are forwarded without logging.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Writes what a git command prints to the log (info level) and passes it on. */
final class OutputLoggingMonitor implements ProgressMonitor3 {
    private final @NotNull ProgressMonitor3 delegate;

    private OutputLoggingMonitor(@NotNull ProgressMonitor3 delegate) {
        this.delegate = delegate;
    }

    public static @NotNull ProgressMonitor3 wrap(@NotNull ProgressMonitor3 delegate) {
        return new OutputLoggingMonitor(delegate);
    }

    @Override
    public void showExecutedCommand(@Nullable Path workingPath, @NotNull List args) {
        // Logs, for example, "/repo: git fetch origin"; a null working path appears as "null".
        GitCommand3.LOG.info(workingPath + ": git " + String.join(" ", args));
        delegate.showExecutedCommand(workingPath, args);
    }

    @Override
    public void onInfo(@NotNull String message) {
        // Info messages are passed on but not logged.
        delegate.onInfo(message);
    }

    @Override
    public void onOutput(@NotNull String output) {
        GitCommand3.LOG.info(output);
        delegate.onOutput(output);
    }

    @Override
    public void onError(@NotNull String message) {
        // Errors are logged at info level too, not as warnings.
        GitCommand3.LOG.info(message);
        delegate.onError(message);
    }

    @Override
    public void onDone() {
        delegate.onDone();
    }
}
