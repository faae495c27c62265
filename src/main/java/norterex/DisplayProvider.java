/*
 * Hands out SWT's default display, creating it on first use.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

public final class DisplayProvider {
    private DisplayProvider() {
    }

    public static Display getDisplay() {
        return Display.getDefault();
    }
}
