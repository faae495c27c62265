/*
 * Keeps an id, title, message and optional parent shell, and opens them as an error message box on
 * open.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells about an internal error.
 */
public class ErrorDialog {
    private final String id;
    private final String title;
    private final String message;
    @Nullable
    private final Shell parent;

    public ErrorDialog(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable Shell parent, boolean internal,
                       @NotNull UiContext context) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.parent = parent;
    }

    public void open() {
        // A fresh UiContext is built from the stored parent. No detail text is passed.
        MessageBox.showError(id, title, message, null, false, new UiContext(parent));
    }
}
