/*
 * Wraps an SWT menu so that each item is bound to an ActionBase stored as the item's data. Before
 * the menu shows, a listener refreshes every such item from its action. Choosing an item copies
 * the check state back to a toggle action and then starts it. Sub-menus are Menu2 wrappers of
 * their own, so they refresh themselves too. finish() is meant to run after filling, to tidy up
 * separators.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

// a menu filled with actions; items take the action's text, icon, enabled and checked state each time the menu shows
public final class Menu2 {

    private final Menu menu;

    public Menu2(boolean bar, @NotNull Shell shell) {
        this(new Menu(shell, bar ? SWT.BAR : SWT.POP_UP));
    }

    Menu2(@NotNull Menu menu) {
        this.menu = menu;
        // Only items whose data is an ActionBase are refreshed, so separators and cascade items
        // made here are left unchanged.
        menu.addListener(SWT.Show, event -> {
            for (MenuItem item : menu.getItems()) {
                if (item.getData() instanceof ActionBase) {
                    update(item, (ActionBase)item.getData());
                }
            }
        });
    }

    @NotNull
    public Menu getMenu() {
        return menu;
    }

    public void add(@NotNull ActionBase action) {
        // Toggle actions get CHECK items so that SWT keeps and shows their selection state.
        MenuItem item = new MenuItem(menu, action.isToggle() ? SWT.CHECK : SWT.PUSH);
        item.setData(action);
        update(item, action);
        item.addListener(SWT.Selection, event -> {
            // SWT has already flipped a CHECK item's selection when this runs, so the action's
            // state is taken from it before start().
            if (action.isToggle()) {
                action.setChecked(item.getSelection());
            }
            action.start();
        });
    }

    public void addAction(@NotNull ActionBase action) {
        add(action);
    }

    public void addSeparator() {
        new MenuItem(menu, SWT.SEPARATOR);
    }

    @NotNull
    public Menu2 addSubMenu(@NotNull String label) {
        MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
        cascade.setText(label);
        Menu subMenu = new Menu(menu);
        cascade.setMenu(subMenu);
        return new Menu2(subMenu);
    }

    @NotNull
    public Menu2 createSubMenu(@NotNull String label) {
        return addSubMenu(label);
    }

    public void addListener(@NotNull MenuListener listener) {
        menu.addMenuListener(listener);
    }

    // opens the pop-up menu at the cursor; it is disposed once closed (after the chosen item ran)
    public void showAtCursor() {
        menu.addListener(SWT.Hide, event -> menu.getDisplay().asyncExec(menu::dispose));
        menu.setLocation(menu.getDisplay().getCursorLocation());
        menu.setVisible(true);
    }

    // drops separators at the start, at the end and next to each other
    public void finish() {
        boolean separatorAllowed = false;
        MenuItem[] items = menu.getItems();
        for (int i = 0; i < items.length; i++) {
            boolean separator = (items[i].getStyle() & SWT.SEPARATOR) != 0;
            // Example: for [sep, A, sep, sep, B, sep], the first sep is dropped because none is
            // allowed yet, the fourth is dropped because it follows a kept sep, and the last is
            // dropped because it ends the menu, leaving [A, sep, B].
            if (separator && (!separatorAllowed || i == items.length - 1)) {
                items[i].dispose();
            }
            else {
                separatorAllowed = !separator;
            }
        }
        // A kept separator can still end the menu, e.g. [A, sep, sep] keeps the sep at index 1 and
        // drops index 2, so the new last item is checked once more.
        items = menu.getItems();
        if (items.length > 0 && (items[items.length - 1].getStyle() & SWT.SEPARATOR) != 0) {
            items[items.length - 1].dispose();
        }
    }

    private static void update(@NotNull MenuItem item, @NotNull ActionBase action) {
        // SWT's setText rejects null, so a missing action text is shown as an empty label.
        item.setText(action.getText() != null ? action.getText() : "");
        item.setImage(action.getIcon());
        item.setEnabled(action.isEnabled());
        if (action.isToggle()) {
            item.setSelection(action.isChecked());
        }
    }
}
