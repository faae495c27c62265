/*
 * Opens a pop-up menu at the cursor with the toolbar's actions, a separator and the customize
 * entry, each item showing its action's text, enabled and checked state. The ids come from the
 * registered customize action when it is a ToolbarCustomizeAction, so the user's choice is
 * followed, else from the toolbar group.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

// the toolbar's menu: the toolbar group's entries as menu items, and Customize Toolbar
public final class ToolbarMenuAction extends ActionBase {

    private final ToolbarGroup toolbar;
    private final ActionManager actions;
    // the menu opened last; disposed when the next one opens (its selection may come after it hides)
    private Menu menu;

    public ToolbarMenuAction(@NotNull ToolbarGroup toolbar, @NotNull ActionManager actions) {
        super("Toolbar Menu");
        this.toolbar = toolbar;
        this.actions = actions;
    }

    @Override
    protected void perform() {
        final Display display = Display.getCurrent();
        // Without a current display or an active shell there is nothing to anchor the menu to, so
        // nothing opens.
        final Shell shell = display != null ? display.getActiveShell() : null;
        if (shell == null) {
            return;
        }
        if (menu != null && !menu.isDisposed()) {
            menu.dispose();
        }
        menu = new Menu(shell, SWT.POP_UP);
        final ActionBase customize = actions.get(ActionIds.CUSTOMIZE_TOOLBAR); // the toolbar as the user customised it
        for (ActionId id : customize instanceof ToolbarCustomizeAction toolbarIds ? toolbarIds.getToolbarIds() : toolbar.getIds()) {
            add(menu, actions.get(id));
        }
        new MenuItem(menu, SWT.SEPARATOR);
        add(menu, actions.get(ActionIds.CUSTOMIZE_TOOLBAR));
        menu.setLocation(display.getCursorLocation());
        menu.setVisible(true);
    }

    private void add(@NotNull Menu menu, ActionBase action) {
        // Skips ids with no registered action, this action itself and actions that are not
        // available.
        if (action == null || action == this || !action.isAvailable()) {
            return;
        }
        // Refreshes the action's state first, so the enabled and checked flags read below are
        // current.
        action.updateState();
        final MenuItem item = new MenuItem(menu, action.isToggle() ? SWT.CHECK : SWT.PUSH);
        item.setText(action.getText() != null ? action.getText() : action.getId());
        item.setEnabled(action.isEnabled());
        item.setSelection(action.isToggle() && action.isChecked());
        item.addListener(SWT.Selection, e -> action.start());
    }
}
