package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the output of a git command line by line; everything else (and, unless a subclass handles it, each line)
 * goes on to the monitor.
 */
public class LineHandler implements ProgressMonitor3 {

    @NotNull
    protected final ProgressMonitor3 monitor;

    protected LineHandler(@NotNull ProgressMonitor3 monitor) {
        this.monitor = monitor;
    }

    public void handleLine(@NotNull String line) {
        monitor.onOutput(line);
    }

    @Override
    public final void onOutput(@NotNull String output) {
        handleLine(output);
    }

    @Override
    public void showExecutedCommand(@Nullable Path workingPath, @NotNull List args) {
        monitor.showExecutedCommand(workingPath, args);
    }

    @Override
    public void onInfo(@NotNull String message) {
        monitor.onInfo(message);
    }

    @Override
    public void onError(@NotNull String message) {
        monitor.onError(message);
    }

    @Override
    public void onDone() {
        monitor.onDone();
    }
}
