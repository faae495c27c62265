/*
 * Routes git mv's "fatal: not under version control, source=" line to handleError with the "fatal:
 * " prefix stripped. Every other line goes to the base handleLine.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RenameErrorHandler
        extends GitMessageHandler {
    final RenameCommand owner;

    RenameErrorHandler(RenameCommand renameCommand, ProgressMonitor3 progressMonitor, ProgressLineTracker progressLineTracker, boolean bl) {
        super(progressMonitor, progressLineTracker, bl);
        this.owner = renameCommand;
    }

    @Override
    public void handleLine(@NotNull String line) {
        String prefix = "fatal: not under version control, source=";
        if (line.startsWith(prefix)) {
            super.handleError(line.substring("fatal: ".length()));
        } else {
            super.handleLine(line);
        }
    }
}
