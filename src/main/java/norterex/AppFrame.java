package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

// the application's set of windows on one display: when it ends, and ending it on request
public final class AppFrame {

    private final Display display;
    private volatile boolean exitWhenLastWindowClosed = true;

    public AppFrame(@NotNull Display display) {
        this.display = display;
    }

    @NotNull
    public Display getDisplay() {
        return display;
    }

    // false keeps the program running (in the tray) after its last window closed
    public void setExitWhenLastWindowClosed(boolean exit) {
        exitWhenLastWindowClosed = exit;
    }

    public boolean isExitWhenLastWindowClosed() {
        return exitWhenLastWindowClosed;
    }

    // closes every window (each may still veto its closing) so that the program ends
    public void requestExit() {
        display.asyncExec(() -> {
            exitWhenLastWindowClosed = true;
            for (Shell shell : display.getShells()) {
                if (!shell.isDisposed()) {
                    shell.close();
                }
            }
        });
    }
}
