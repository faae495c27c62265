package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

// an input control whose value pages check (checkEditor) and react to (ChangeHandler)
public interface CheckingEditor {
    @NotNull
    Control getControl();

    void addChangeHandler(@NotNull ChangeHandler handler);
}
