package norterex;

import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;

// the menu bar and toolbar of a page window, built from its actions
public abstract class AbstractMenuBarHolder {

    @NotNull
    protected abstract ActionManager getActionManager();

    @NotNull
    protected abstract WindowPanel getWindowPanel();

    // removes the menu bar and the toolbar's buttons before they are built anew
    public void clear() {
        final WindowPanel panel = getWindowPanel();
        panel.setMenu(null);
        for (ToolItem item : panel.getToolBar().getItems()) {
            item.dispose();
        }
    }

    // brings the enabled state of the window's actions up to date
    public void updateStates() {
        for (ActionBase action : getActionManager().getActions().values()) {
            action.updateState();
        }
    }
}
