/*
 * Progress listener that appends each output line to the list it was given, unchanged, and ignores
 * commands, info, errors and completion.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Collects the lines {@code git status --porcelain} prints, as they are. */
class StatusCollector implements ProgressMonitor3 {
    /**
     * The caller's own list, so lines appear there as they arrive.
     */
    final List lines;
    final DiffStatusCommand command;

    StatusCollector(DiffStatusCommand command, List lines) {
        this.command = command;
        this.lines = lines;
    }

    @Override
    public void showExecutedCommand(@Nullable Path workingPath, @NotNull List args) {
    }

    @Override
    public void onInfo(@NotNull String message) {
    }

    @Override
    public void onOutput(@NotNull String output) {
        // Only standard output lands here; error text goes to onError and is dropped.
        this.lines.add(output);
    }

    @Override
    public void onError(@NotNull String message) {
    }

    @Override
    public void onDone() {
    }
}
