/*
 * Each constant carries an SWT system icon id. createControl always returns a label, and it sets
 * the display's system image on it unless the constant is NONE. With NONE the label stays empty
 * but still takes a place in the layout.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

// the icon of a message dialog
public enum DialogImage {
    NONE(SWT.NONE), INFO(SWT.ICON_INFORMATION), QUESTION(SWT.ICON_QUESTION), WARNING(SWT.ICON_WARNING), ERROR(SWT.ICON_ERROR);

    private final int systemIcon;

    DialogImage(int systemIcon) {
        this.systemIcon = systemIcon;
    }

    @NotNull
    public Control createControl(@NotNull Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        if (systemIcon != SWT.NONE) {
            label.setImage(parent.getDisplay().getSystemImage(systemIcon));
        }
        return label;
    }
}
