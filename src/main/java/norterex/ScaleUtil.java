/*
 * Static helpers that delegate to TextPresenter: one returns its scale factor for a control, and
 * the other passes a text and a display to its show method.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class ScaleUtil {

    private ScaleUtil() {
    }

    // see TextPresenter.getScaleFactor
    public static int getScale(@NotNull Control control) {
        return TextPresenter.getScaleFactor(control);
    }

    public static void copyToClipboard(@NotNull String text, @NotNull Display display) {
        TextPresenter.show(text, display);
    }
}
