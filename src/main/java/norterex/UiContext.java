package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * The window that dialogs and progress of a job belong to; without a shell, the application as a whole.
 */
public final class UiContext {
    @Nullable
    private final Shell shell;

    public UiContext(@Nullable Shell shell) {
        this.shell = shell;
    }

    @Nullable
    public Shell getShell() {
        return shell;
    }
}
