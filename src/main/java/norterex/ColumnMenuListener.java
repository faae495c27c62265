package norterex;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.jetbrains.annotations.NotNull;

/** When a column menu closes, tells the view's listeners that its columns may have changed. */
public final class ColumnMenuListener extends MenuAdapter {
    @NotNull
    private final NamedLogView view;

    public ColumnMenuListener(@NotNull NamedLogView view) {
        this.view = view;
    }

    @Override
    public void menuHidden(MenuEvent e) {
        view.fireColumnsChanged();
    }
}
