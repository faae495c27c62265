/*
 * Wraps a progress monitor and forwards each callback to it, while keeping stderr lines in an
 * output buffer, remembering the last one and noting whether any stdout line starts with "CONFLICT
 * ". Subclasses add messages through addError. createException then picks the joined errors, else
 * a conflict message, else a generic exit-code message, and attaches the collected stderr as
 * details.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Passes a command's output on to a monitor and keeps its error lines, from which a failing exit becomes an exception. */
public class BaseMessageHandler implements ProgressMonitor3 {
    private final ProgressMonitor3 monitor;
    private final List errors = new ArrayList();
    private final StringBuilder output = new StringBuilder();
    @Nullable
    private String lastErrorLine;
    private boolean conflicts;

    public BaseMessageHandler(@NotNull ProgressMonitor3 monitor) {
        this.monitor = monitor;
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
    public void onOutput(@NotNull String line) {
        // Only stdout lines set the conflict flag, and nothing clears it, so it holds for the rest
        // of this handler's life.
        if (line.startsWith("CONFLICT ")) {
            conflicts = true;
        }
        monitor.onOutput(line);
    }

    @Override
    public void onError(@NotNull String line) {
        handleLine(line);
    }

    @Override
    public void onDone() {
        monitor.onDone();
    }

    /** a line of stderr */
    public void handleLine(@NotNull String line) {
        // The line becomes the last error line, is added to the details buffer and is still passed
        // to the monitor as an error.
        lastErrorLine = line;
        output.append(line).append('\n');
        monitor.onError(line);
    }

    /** a stderr line a handler has taken as no error (e.g. git mv's "not under version control": the caller moves the file itself) */
    public void handleError(@NotNull String message) {
        lastErrorLine = message;
        output.append(message).append('\n');
        monitor.onError(message);
    }

    protected void addError(@NotNull String message) {
        errors.add(message);
    }

    protected void addWarning(@NotNull String message) {
        monitor.onInfo(message);
    }

    @Nullable
    public String getLastErrorLine() {
        return lastErrorLine;
    }

    @Nullable
    public String getErrorMessage(int exitCode) {
        // Joins the collected errors with newlines in the order they were added, and gives null
        // when none were added, whatever the exit code.
        return errors.isEmpty() ? null : String.join("\n", errors);
    }

    @Nullable
    public String getConflictMessage(int exitCode) {
        // Needs both a seen CONFLICT line and exit code 1, so conflicts with exit code 128 give
        // null.
        return conflicts && exitCode == 1 ? "The command stopped with conflicts." : null;
    }

    @NotNull
    public GitCommandException createException(@NotNull String action, int exitCode) {
        String message = getErrorMessage(exitCode);
        if (message == null) {
            message = getConflictMessage(exitCode);
        }
        if (message == null) {
            message = "git " + action + " failed with exit code " + exitCode + ".";
        }
        // Details are the trimmed stderr text and are dropped when empty or equal to the message.
        // For example, a single stderr line "fatal: x" with the error "fatal: x" gives no details.
        String details = output.toString().trim();
        return new GitCommandException(message, details.isEmpty() || details.equals(message) ? null : details, exitCode);
    }
}
