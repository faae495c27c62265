/*
 * Shows a short info or warning message for a number of seconds. With a Notifications service set,
 * the message becomes one of its notices; without one, it is a borderless tool shell centred over
 * the parent. All of the work runs on the UI thread, and a timer hides or disposes the message
 * afterwards.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// short messages that pop up over a window and close themselves after some seconds
public final class PopupNotifier {
    // the window's notification service, when it has one: the messages are its notices (View > Notifications...) for the seconds
    @Nullable
    private Notifications notifications;

    public void setNotifications(@Nullable Notifications notifications) {
        this.notifications = notifications;
    }

    public void showInfo(@NotNull String message, int seconds, @NotNull PopupPosition position, @Nullable Shell parent) {
        show(message, false, seconds, position, parent);
    }

    public void showWarning(@NotNull String message, int seconds, @NotNull PopupPosition position, @Nullable Shell parent) {
        show(message, true, seconds, position, parent);
    }

    private void show(@NotNull String message, boolean warning, int seconds, @NotNull PopupPosition position, @Nullable Shell parent) {
        // Read once here, so the UI-thread task uses the service that was set when the message was
        // asked for.
        final Notifications service = notifications;
        AppServices.runOnUiThread(() -> {
            if (service != null) {
                final Notice notice = new Notice("output", message, "", warning ? Severity.WARNING : Severity.INFO, null, false, service) {
                };
                service.show(notice);
                // Seconds become milliseconds: 3 gives a 3000 ms timer, after which the notice is
                // hidden.
                Display.getCurrent().timerExec(seconds * 1000, () -> service.hide(notice, -1));
                return;
            }
            // Without a live parent there is nowhere to place the popup, so the message is
            // dropped.
            if (parent == null || parent.isDisposed()) {
                return;
            }
            Shell popup = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
            FillLayout layout = new FillLayout();
            layout.marginWidth = 12;
            layout.marginHeight = 8;
            popup.setLayout(layout);
            Label label = new Label(popup, SWT.WRAP);
            label.setText(message);
            if (warning) {
                label.setForeground(popup.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
            }
            Point size = popup.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            Rectangle bounds = parent.getBounds();
            // TOP_HALF puts the popup's top edge a quarter of the way down the parent: y 100 and
            // height 800 give 300.
            int y = position == PopupPosition.TOP_HALF ? bounds.y + bounds.height / 4 : bounds.y;
            // Centred horizontally: a parent at x 0 that is 1000 wide, with a popup 200 wide,
            // gives x 400.
            popup.setBounds(bounds.x + (bounds.width - size.x) / 2, y, size.x, size.y);
            popup.setVisible(true);
            popup.getDisplay().timerExec(seconds * 1000, () -> {
                // The popup may already be gone, for example when its parent shell was disposed
                // first, since that disposes the children too.
                if (!popup.isDisposed()) {
                    popup.dispose();
                }
            });
        });
    }
}
