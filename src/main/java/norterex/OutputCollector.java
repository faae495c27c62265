/*
 * A progress monitor that keeps only standard output: each output line is converted with Range.of
 * and appended to the caller's list, while command echo, info, error and done callbacks are
 * ignored. The caller reads the list after execute returns.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class OutputCollector implements ProgressMonitor3 {
    final List lines;
    final DiffStatusCommand command;

    OutputCollector(DiffStatusCommand diffStatusCommand, List lines2) {
        this.command = diffStatusCommand;
        this.lines = lines2;
    }

    @Override
    public void showExecutedCommand(@Nullable Path workingPath, @org.jetbrains.annotations.NotNull List args) {
    }

    @Override
    public void onInfo(@org.jetbrains.annotations.NotNull String message) {
    }

    @Override
    public void onOutput(@org.jetbrains.annotations.NotNull String output) {
        this.lines.add(Range.of(output));
    }

    @Override
    public void onError(@org.jetbrains.annotations.NotNull String message) {
    }

    @Override
    public void onDone() {
    }
}
