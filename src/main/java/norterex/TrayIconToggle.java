/*
 * Delayed action that flips the controller's blinkOn flag and redraws the tray icon each time it
 * fires, giving a blinking icon when repeating. It does nothing once the tray item is disposed.
 */
package norterex;

import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.swt.widgets.Widget;

class TrayIconToggle extends DelayedAction {
    final TrayItem trayItem;
    final TrayController controller;

    TrayIconToggle(final TrayController controller, final int delay, final boolean repeating, final Widget widget, final TrayItem trayItem) {
        super(delay, repeating, widget);
        this.controller = controller;
        this.trayItem = trayItem;
    }

    @Override
    protected void fire() {
        if (this.trayItem.isDisposed()) {
            return;
        }
        this.controller.blinkOn = !this.controller.blinkOn;
        this.controller.updateIcon();
    }
}
