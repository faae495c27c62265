/*
 * Reads preferred sizes and writes size hints and minimum sizes into a control's GridData,
 * creating a filling GridData when the control has no layout data.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

// preferred and minimum sizes of controls laid out by a GridLayout (or FileChooserBinder, which reads the width as wrap width)
public final class SizeUtil {

    private SizeUtil() {
    }

    @NotNull
    public static Point getSize(@NotNull Control control) {
        return control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }

    public static void setSize(@NotNull Control control, @NotNull Point size) {
        GridData data = gridData(control);
        data.widthHint = size.x;
        data.heightHint = size.y;
        // The width is stored again under WRAP_WIDTH for code that reads it as a wrap width.
        control.setData(ControlFactory.WRAP_WIDTH, size.x);
    }

    public static void setMinimumSize(@NotNull Control control, @NotNull Point size) {
        GridData data = gridData(control);
        data.minimumWidth = size.x;
        data.minimumHeight = size.y;
    }

    @NotNull
    private static GridData gridData(@NotNull Control control) {
        // Existing GridData is reused, keeping its alignment and span.
        if (control.getLayoutData() instanceof GridData) {
            return (GridData)control.getLayoutData();
        }
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Layout data of another kind is left in place, and the returned GridData is then not
        // attached to the control.
        if (control.getLayoutData() == null) {
            control.setLayoutData(data);
        }
        return data;
    }
}
