package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ErrorDialogs {

    private ErrorDialogs() {
    }

    public static void show(@NotNull MissingFileException e, @Nullable Shell shell) {
        show(e, new UiContext(shell));
    }

    // shows the error and puts the focus back on the input that lacks a file
    public static void show(@NotNull MissingFileException e, @NotNull UiContext uiContext) {
        MessageBox.showError(e.getKey(), "Error", String.valueOf(e.getMessage()), e.getDetail(), false, uiContext);
        Control control = e.getControl();
        if (control != null && !control.isDisposed()) {
            control.setFocus();
        }
    }

    // shows a failed git operation: its message and, below, its details
    public static void show(@NotNull GitException2 e, boolean dangerous, @NotNull UiContext uiContext) {
        MessageBox.showError("sgGitOperationFailed", "Error", String.valueOf(e.getMessage()), e.getDetails(), dangerous, uiContext);
    }

    public static void report(@NotNull MissingFileException e, @NotNull UiContext uiContext) {
        show(e, uiContext);
    }
}
