package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/** The window part a view's controls go into: told about each focusable control the view creates. */
public interface ControlContext {
    void controlCreated(@NotNull Control control);
}
