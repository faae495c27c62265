/*
 * Wraps an SWT StackLayout so that only the control set as top is visible; the other children stay
 * but are hidden.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A panel showing one of its children at a time. */
final class StackPanel extends Composite {
    private final StackLayout layout = new StackLayout();

    StackPanel(@NotNull Composite parent) {
        super(parent, SWT.NONE);
        setLayout(layout);
    }

    @Nullable
    Control getTopControl() {
        return layout.topControl;
    }

    /**
     * layout(true) drops cached sizes and lays out at once, so the switch shows immediately. A
     * null control shows no child.
     */
    void setTopControl(@Nullable Control control) {
        layout.topControl = control;
        layout(true);
    }
}
