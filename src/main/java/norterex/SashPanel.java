package norterex;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/** Two or more controls side by side (SWT.HORIZONTAL) or one above the other (SWT.VERTICAL), with a sash between them. */
final class SashPanel extends SashForm {
    SashPanel(@NotNull Composite parent, int style) {
        super(parent, style);
    }
}
