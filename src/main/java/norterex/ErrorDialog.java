package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells about an internal error.
 */
public class ErrorDialog {
    private final String title;
    private final String message;
    @Nullable
    private final Shell parent;

    public ErrorDialog(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable Shell parent, boolean internal,
                       @NotNull UiContext context) {
        this.title = title;
        this.message = message;
        this.parent = parent;
    }

    public void open() {
        final Shell shell = parent != null && !parent.isDisposed() ? parent : new Shell(Display.getDefault());
        final org.eclipse.swt.widgets.MessageBox box = new org.eclipse.swt.widgets.MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        box.setText(title);
        box.setMessage(message);
        box.open();
        if (shell != parent) {
            shell.dispose();
        }
    }
}
