/*
 * Builds a menu with the filler and completes it, then places it at the screen point and shows it;
 * the menu belongs to the given shell.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Opens popup menus at a screen location.
 */
public final class PopupMenus {

    private PopupMenus() {
    }

    public static void show(@NotNull MenuFiller filler, @NotNull Point location, @NotNull Shell shell) {
        Menu2 menu = new Menu2(false, shell);
        filler.fill(menu);
        menu.finish();
        menu.getMenu().setLocation(location);
        menu.getMenu().setVisible(true);
    }
}
