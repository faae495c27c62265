package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The control a popup menu (e.g. of commit messages) opens at.
 */
public interface MenuParent {
    @NotNull
    Control getControl();
}
