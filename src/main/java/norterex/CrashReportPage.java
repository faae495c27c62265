/*
 * Modal, resizable dialog that shows a read-only, wrapping message built once in the constructor.
 * It offers Close, plus Send when the crash logs are to be sent. The message is the given text
 * ended by a period, then each extra on its own line, then, when sending, a paragraph naming the
 * archive and whom to send it to. Send hands the archive to the error reporter on the task runner
 * and closes the dialog without waiting for the send.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells about the native crash logs found at start, zipped into an archive to send to support.
 */
final class CrashReportPage extends OptionPage {
    private final String text;
    private final boolean sendLogs;
    private final Path archive;
    private final ErrorReporter reporter;
    private final TaskRunner executor;

    CrashReportPage(@NotNull String id, @NotNull String title, @NotNull String message, @NotNull List<String> extras, boolean sendLogs,
                    @NotNull Path archive, @NotNull String supportAddress, @NotNull String productName, @Nullable String contactName,
                    @NotNull ErrorReporter reporter, @NotNull TaskRunner executor, @NotNull UiContext context) {
        super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE, title, context);
        // For message "It crashed", extras ["Low memory"] and sendLogs false, the text is "It
        // crashed.\nLow memory".
        final StringBuilder sb = new StringBuilder(message).append('.');
        for (String extra : extras) {
            sb.append('\n').append(extra);
        }
        if (sendLogs) {
            // The contact name, when given, is named in place of the support address.
            sb.append("\n\nPlease send the crash logs ").append(archive).append(" to ").append(contactName != null ? contactName : supportAddress)
              .append(" to help improve ").append(productName).append('.');
        }
        this.text = sb.toString();
        this.sendLogs = sendLogs;
        this.archive = archive;
        this.reporter = reporter;
        this.executor = executor;
    }

    @Override
    protected void createContents(@NotNull Shell shell) {
        final Composite panel = new Composite(shell, SWT.NONE);
        // With Send shown, the grid has two columns, so the text spans both and Send and Close
        // share the row below. Without Send there is one column.
        panel.setLayout(new GridLayout(sendLogs ? 2 : 1, false));
        final Text message = new Text(panel, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        message.setText(text);
        message.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, sendLogs ? 2 : 1, 1));
        if (sendLogs) {
            // sends the zipped crash logs to the crash-report URL, then closes
            final Button send = new Button(panel, SWT.PUSH);
            send.setText("Send");
            send.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
            send.addListener(SWT.Selection, e -> {
                executor.execute(() -> reporter.sendCrashLogs(archive));
                close(OK);
            });
        }
        final Button close = new Button(panel, SWT.PUSH);
        close.setText("Close");
        close.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        close.addListener(SWT.Selection, e -> close(OK));
        // Close is the default button, so pressing Enter closes the dialog rather than sending.
        setDefaultButton(close);
    }
}
