/*
 * Creates SWT widgets under a parent: a plain Composite with no style bits, and a StyledText with
 * whatever style bits the caller passes.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class WidgetFactory {

    private WidgetFactory() {
    }

    @NotNull
    public static Composite createComposite(@NotNull Composite parent) {
        return new Composite(parent, SWT.NONE);
    }

    @NotNull
    public static StyledText createStyledText(@NotNull Composite parent, int style) {
        return new StyledText(parent, style);
    }
}
