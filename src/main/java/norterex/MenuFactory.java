package norterex;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

public final class MenuFactory {
    private MenuFactory() {
    }

    /** Adds the sub menu {@code label} with {@code actions} to {@code parent} and returns it. */
    @NotNull
    public static Menu2 createSubMenu(@NotNull String label, @NotNull Menu2 parent, @NotNull ActionBase... actions) {
        Menu2 menu = parent.addSubMenu(label);
        for (ActionBase action : actions) {
            menu.add(action);
        }
        return menu;
    }

    // a page window's menu bar: "Repository" with the toolbar's entries, "Tools" with the tools, read each time it opens
    @NotNull
    public static Menu create(@NotNull MenuType type, @NotNull ToolbarModel model, @NotNull Supplier<List<ActionBase>> tools) {
        final Menu2 bar = new Menu2(type == MenuType.P, model.getShell());
        createSubMenu("&Repository", bar, model.getEntries().toArray(new ActionBase[0]));
        final Menu2 toolsMenu = bar.addSubMenu("&Tools");
        toolsMenu.getMenu().addListener(SWT.Show, e -> {
            for (MenuItem item : toolsMenu.getMenu().getItems()) {
                item.dispose();
            }
            for (ActionBase action : tools.get()) {
                action.updateState();
                toolsMenu.add(action);
            }
        });
        return bar.getMenu();
    }
}
