package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Told the {@code git diff} command line of {@link DiffStatusCommand#getDiff} (whose output goes to the two limited streams); logs it. */
class DiffOutputHandler implements ProcessCallback {
    final DiffStatusCommand command;
    final DiffOutputStream output;
    final DiffOutputStream errorOutput;

    DiffOutputHandler(DiffStatusCommand command, DiffOutputStream output, DiffOutputStream errorOutput) {
        this.command = command;
        this.output = output;
        this.errorOutput = errorOutput;
    }

    @Override
    public void showExecutedCommand(@Nullable Path workingPath, @NotNull List args) {
        GitCommand3.LOG.debug(workingPath + ": git " + String.join(" ", args));
    }
}
