/*
 * Shows an internal error as a Yes/No question instead of the base error dialog. The constructor
 * builds both the base dialog's text and a separate question text. open asks that question and, on
 * Yes, sends the details through the reporter on the task runner.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks to report an internal error to support, with its details and the log file; Yes sends the report.
 */
final class ReportDialog extends ErrorDialog {
    @Nullable
    private final Shell parent;
    private final String message;
    private final String details;
    private final ErrorReporter reporter;
    private final TaskRunner executor;

    ReportDialog(@Nullable Shell parent, @NotNull Path logFile, @NotNull String about, @NotNull String productName, @NotNull String details,
                 @NotNull String supportContact, @NotNull ErrorReporter reporter, @NotNull TaskRunner executor, @NotNull UiContext context) {
        super("scDialogAssertionHandlerReport", "An internal error has been detected!",
              "Please report this error to " + supportContact + " and attach the log file " + logFile + ".\n\n" + productName + ":\n" + details,
              parent, true, context);
        this.parent = parent;
        // The question repeats the log file, support contact, product name and details, so the
        // user sees what the report holds before agreeing.
        this.message = "Send a report of this error with the log file " + logFile + " to " + supportContact + "?\n\n" + productName + ":\n" + details;
        this.details = details;
        this.reporter = reporter;
        this.executor = executor;
    }

    @Override
    public void open() {
        // Overrides the base dialog's open, so only this confirmation appears; answering No sends
        // nothing.
        if (MessageBox.confirm("scDialogAssertionHandlerReport", "An internal error has been detected!", message, null, "Send Report", false, new UiContext(parent))) {
            // The report is sent as a task on the executor rather than inside this call.
            executor.execute(() -> reporter.sendReport(details));
        }
    }
}
