/*
 * Runs work on a daemon thread while the calling UI thread spins a nested event loop over a modal
 * shell, so the UI stays live but the call returns only once the shell is gone. The worker reports
 * text through a Progress whose updates are posted to the display, and the work can poll that
 * Progress for cancellation. The shell is disposed in the worker's finally block. The consumer the
 * work returns then runs on the UI thread with the same DialogProgress.
 */
package norterex;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/** Modal dialogs showing the progress of work that runs in the background. */
public final class ProgressDialogs {
    private static final Logger LOG = LoggerFactory.getLogger("progress.dialog");

    private ProgressDialogs() {
    }

    /**
     * Runs {@code work} on a background thread while a modal dialog shows its progress; returns when it has finished.
     * What the work returns is then run on the UI thread, once the dialog is closed.
     */
    public static void runWithProgress(@NotNull BiFunction<Progress, DialogProgress, Consumer<DialogProgress>> work,
                                       @NotNull Composite parent, @NotNull String title, boolean cancellable,
                                       boolean applicationModal, @NotNull UiContext uiContext) {
        // The context's shell owns the dialog when there is one; otherwise the parent's shell
        // does.
        Shell owner = uiContext.getShell() != null ? uiContext.getShell() : parent.getShell();
        Display display = owner.getDisplay();
        Shell dialog = new Shell(owner, SWT.TITLE | SWT.BORDER
                | (applicationModal ? SWT.APPLICATION_MODAL : SWT.PRIMARY_MODAL));
        dialog.setText(title);
        dialog.setLayout(new GridLayout(1, false));
        Label text = new Label(dialog, SWT.NONE);
        text.setLayoutData(new GridData(400, SWT.DEFAULT));
        DialogProgress dialogProgress = new DialogProgress(dialog);
        // The worker calls setText off the UI thread, so each update is posted and skipped if the
        // label has been disposed by the time it runs.
        Progress progress = new Progress(s -> display.asyncExec(() -> {
            if (!text.isDisposed()) {
                text.setText(s);
            }
        }));
        if (cancellable) {
            Button cancel = new Button(dialog, SWT.PUSH);
            cancel.setText("Cancel");
            cancel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            cancel.addListener(SWT.Selection, e -> {
                // Only raises the flag, and the work stops only where it checks it; disabling the
                // button makes further clicks do nothing.
                progress.cancel();
                cancel.setEnabled(false);
            });
        }
        dialog.pack();
        dialog.open();

        // A one-element array, because the lambda cannot assign a local; it stays null if work
        // throws a RuntimeException, so nothing runs afterwards.
        Consumer<DialogProgress>[] result = new Consumer[1];
        Thread worker = new Thread(() -> {
            try {
                result[0] = work.apply(progress, dialogProgress);
            } catch (RuntimeException e) {
                LOG.error("Failed: " + title, e);
            } finally {
                // In finally, so the loop below also ends after a failure; dispose has to run on
                // the UI thread, hence asyncExec.
                display.asyncExec(dialog::dispose);
            }
        }, "progress-" + title);
        // As a daemon thread, a worker that is still running does not keep the JVM alive.
        worker.setDaemon(true);
        worker.start();
        while (!dialog.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        if (result[0] != null) {
            result[0].accept(dialogProgress);
        }
    }
}
