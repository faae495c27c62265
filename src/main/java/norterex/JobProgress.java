/*
 * Shows a job's progress in a small window that appears only if the job is still running one
 * second after construction. All widget work is posted to the SWT display thread with asyncExec,
 * so setProgress, setText and close can be called from the job's thread. Updates made before the
 * window exists or after it is gone are dropped. Cancel asks the CancelSource to cancel and
 * disables itself; close marks the job done, so a pending timer opens nothing, and disposes the
 * window.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The progress dialog of a running job (opened once it runs for a second): its step, a bar moved by git's progress lines, and Cancel. */
public final class JobProgress implements CommandResult {
    private final Display display = Display.getDefault();
    /**
     * Written by close on the caller's thread and read by the timer on the display thread.
     */
    private volatile boolean done;
    private Shell shell;
    private Label text;
    private ProgressBar bar;

    public JobProgress(@NotNull String name, @NotNull CancelSource cancel, @NotNull UiContext uiContext) {
        // timerExec must run on the display thread, so the one-second timer is started from an
        // asyncExec.
        display.asyncExec(() -> display.timerExec(1000, () -> {
            // No window opens if the job finished within the second or the owner shell is missing
            // or disposed.
            if (done || uiContext.getShell() == null || uiContext.getShell().isDisposed()) {
                return;
            }
            shell = new Shell(uiContext.getShell(), SWT.TITLE | SWT.BORDER);
            shell.setText(name);
            shell.setLayout(new GridLayout(1, false));
            text = new Label(shell, SWT.NONE);
            text.setLayoutData(new GridData(400, SWT.DEFAULT));
            bar = new ProgressBar(shell, SWT.SMOOTH);
            bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            final Button button = new Button(shell, SWT.PUSH);
            button.setText("Cancel");
            button.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            button.addListener(SWT.Selection, e -> {
                cancel.cancel();
                button.setEnabled(false);
            });
            shell.pack();
            shell.open();
        }));
    }

    @Override
    public void setProgress(long value, long maximum) {
        inDialog(() -> {
            // The long values are cast to int; the maximum is set before the selection so the
            // selection falls within it.
            bar.setMaximum((int) maximum);
            bar.setSelection((int) value);
        });
    }

    @Override
    public void setText(@Nullable String value) {
        inDialog(() -> text.setText(value != null ? value : ""));
    }

    public void close() {
        done = true;
        // asyncExec runs posted runnables in order, so the window is disposed after the updates
        // posted before it.
        inDialog(() -> shell.dispose());
    }

    private void inDialog(@NotNull Runnable runnable) {
        display.asyncExec(() -> {
            // Drops updates made before the window opens or after it is disposed.
            if (shell != null && !shell.isDisposed()) {
                runnable.run();
            }
        });
    }
}
