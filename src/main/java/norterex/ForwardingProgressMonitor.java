/*
 * Forwards showExecutedCommand, onInfo, onOutput, onError and onDone unchanged to the wrapped
 * monitor. A subclass overrides one of them to look at the call and calls super to keep it
 * forwarded.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Passes everything on to another monitor; subclasses look at what goes by. */
class ForwardingProgressMonitor implements ProgressMonitor3 {
    private final ProgressMonitor3 target;

    /**
     * Protected, so only subclasses create it.
     */
    protected ForwardingProgressMonitor(@NotNull ProgressMonitor3 target) {
        this.target = target;
    }

    @Override
    public void showExecutedCommand(@Nullable Path workingPath, @NotNull List args) {
        target.showExecutedCommand(workingPath, args);
    }

    @Override
    public void onInfo(@NotNull String message) {
        target.onInfo(message);
    }

    @Override
    public void onOutput(@NotNull String output) {
        target.onOutput(output);
    }

    @Override
    public void onError(@NotNull String message) {
        target.onError(message);
    }

    @Override
    public void onDone() {
        target.onDone();
    }
}
