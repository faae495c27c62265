package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

// small helpers for dialog controls
public final class ControlUtils {

    private ControlUtils() {
    }

    // a status label (progress and results of a check) is shown in the dialog's status colour
    public static void markStatusLabel(@NotNull Label label) {
        label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
    }
}
