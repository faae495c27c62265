package norterex;

import org.eclipse.swt.widgets.Display;

public final class ThreadGuard {
    private ThreadGuard() {
    }

    /** Fails unless called on the UI thread. */
    public static void check() {
        Check.isTrue(Display.getCurrent() != null);
    }
}
