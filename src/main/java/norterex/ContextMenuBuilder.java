/*
 * Builds an SWT pop-up menu that is refilled on every opening: its Show listener disposes the old
 * items, then lets the contributor add new ones through a Menu2 wrapper.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

// a context menu whose entries the contributor fills anew each time it opens
public final class ContextMenuBuilder {

    private final Shell shell;
    private final MenuContributor contributor;

    public ContextMenuBuilder(@NotNull Shell shell, @NotNull MenuContributor contributor) {
        this.shell = shell;
        this.contributor = contributor;
    }

    @NotNull
    public Menu createMenu() {
        Menu menu = new Menu(shell, SWT.POP_UP);
        // Without the disposal loop, each opening would add the contributor's entries again below
        // the old ones.
        menu.addListener(SWT.Show, event -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            contributor.fillMenu(new Menu2(menu));
        });
        return menu;
    }
}
