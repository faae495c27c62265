package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class UiUtil {
    private UiUtil() {
    }

    /** Brings the control's window to the front and gives the control the focus. */
    static void activate(@NotNull Control control) {
        if (!control.isDisposed()) {
            control.getShell().setActive();
            control.setFocus();
        }
    }
}
