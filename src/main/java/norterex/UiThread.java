package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/** Runs code on the SWT user-interface thread. */
final class UiThread {
    private UiThread() {
    }

    /** Runs the code on the UI thread later (right away if there is no display, e.g. in tests without one). */
    static void runLater(@NotNull Runnable code) {
        Display display = Display.getDefault();
        if (display == null || display.isDisposed()) {
            code.run();
        } else {
            display.asyncExec(code);
        }
    }
}
