// Stands in for the DeepGit tool's window: the stand-in's blame window, opened when applied.
package norterex;

import org.jetbrains.annotations.NotNull;

final class DeepGitWindow {
    @NotNull
    private final EdtTask window;

    DeepGitWindow(@NotNull EdtTask window) {
        this.window = window;
    }

    /** Opens the window (on the UI thread). */
    void apply(boolean show) {
        if (show) {
            window.runInEdt(new UiContext(null));
        }
    }
}
