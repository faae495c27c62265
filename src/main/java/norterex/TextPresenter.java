package norterex;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextPresenter {

    private TextPresenter() {
    }

    // whole-number factor of the screen's resolution over 96 dpi (1 on normal screens, 2 on HiDPI ones); pixel sizes are multiplied by it
    public static int getScaleFactor(@NotNull Display display) {
        return Math.max(1, Math.round(display.getDPI().x / 96f));
    }

    public static int getScaleFactor(@NotNull Control control) {
        return getScaleFactor(control.getDisplay());
    }

    // no control (a dialog without parent window): the default display's
    public static int getZoomFactor(@Nullable Control control) {
        return control != null ? getScaleFactor(control) : getScaleFactor(Display.getDefault());
    }

    public static int getScale(@NotNull Control control) {
        return getScaleFactor(control);
    }

    public static int scale(@NotNull Control control) {
        return getScaleFactor(control);
    }

    // puts the text (a name, path or id of the selection) on the clipboard
    public static void show(@Nullable String text, @NotNull Display display) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Clipboard clipboard = new Clipboard(display);
        try {
            clipboard.setContents(new Object[]{text}, new Transfer[]{TextTransfer.getInstance()});
        }
        finally {
            clipboard.dispose();
        }
    }

    public static void focus(@Nullable Control control) {
        if (control != null && !control.isDisposed()) {
            control.setFocus();
        }
    }
}
