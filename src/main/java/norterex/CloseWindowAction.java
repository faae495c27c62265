/*
 * Closes the shell of its UI context, and is enabled only while that shell exists and is not
 * disposed.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/** Close Window: closes the window (its close listeners may keep it open). */
public final class CloseWindowAction extends ActionBase {
    private final UiContext window;

    public CloseWindowAction(@NotNull UiContext window) {
        super("Close Window");
        this.window = window;
    }

    @Override
    protected void perform() {
        final Shell shell = window.getShell();
        // The check is repeated here because the shell can be disposed between the enablement
        // check and perform.
        if (shell != null && !shell.isDisposed()) {
            shell.close();
        }
    }

    @Override
    protected boolean isEnabledNow() {
        return window.getShell() != null && !window.getShell().isDisposed();
    }
}
