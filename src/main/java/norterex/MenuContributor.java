package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Contributes actions to a menu that is filled anew each time it opens.
 */
public abstract class MenuContributor {
    protected abstract void fillMenu(@NotNull Menu2 menu);

    /** Fills the (drop-down) menu with the contributed actions each time it opens. */
    public void fillOnShow(@NotNull Menu menu) {
        Menu2 menu2 = new Menu2(menu);
        menu.addListener(SWT.Show, event -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            fillMenu(menu2);
            menu2.finish();
        });
    }

    /** Shows the contributed actions as the control's context menu. */
    public void attachTo(@NotNull Control control) {
        control.addMenuDetectListener(event -> {
            Menu2 menu2 = new Menu2(false, control.getShell());
            fillMenu(menu2);
            menu2.finish();
            Menu menu = menu2.getMenu();
            menu.addMenuListener(new MenuAdapter() {
                @Override
                public void menuHidden(MenuEvent e) {
                    // after the selected item's action has run
                    menu.getDisplay().asyncExec(menu::dispose);
                }
            });
            menu.setLocation(event.x, event.y);
            menu.setVisible(true);
            event.doit = false;
        });
    }
}
