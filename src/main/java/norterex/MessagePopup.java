package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolTip;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A short message shown as a balloon at the cursor or at a control, gone with the next one or on {@link #hide()}.
 */
public final class MessagePopup {

    @Nullable
    private ToolTip tip;

    public void show(@NotNull String text, @NotNull PopupAnchor anchor, boolean autoHide, @NotNull Control control, @NotNull NotificationStyle style) {
        hide();
        ToolTip newTip = new ToolTip(control.getShell(), SWT.BALLOON | style.icon);
        newTip.setMessage(text);
        newTip.setAutoHide(autoHide);
        Point location = anchor == PopupAnchor.CURSOR ? control.getDisplay().getCursorLocation() : control.toDisplay(0, control.getSize().y);
        newTip.setLocation(location);
        newTip.setVisible(true);
        tip = newTip;
    }

    public void hide() {
        if (tip != null && !tip.isDisposed()) {
            tip.setVisible(false);
            tip.dispose();
        }
        tip = null;
    }
}
