package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks to report an internal error to support, with its details and the log file.
 */
final class ReportDialog extends ErrorDialog {
    ReportDialog(@Nullable Shell parent, @NotNull Path logFile, @NotNull String about, @NotNull String productName, @NotNull String details,
                 @NotNull String supportContact, @NotNull ErrorReporter reporter, @NotNull TaskRunner executor, @NotNull UiContext context) {
        super("scDialogAssertionHandlerReport", "An internal error has been detected!",
              "Please report this error to " + supportContact + " and attach the log file " + logFile + ".\n\n" + productName + ":\n" + details,
              parent, true, context);
    }
}
