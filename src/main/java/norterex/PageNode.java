package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

// a page of a TreeDialog: its entry in the page tree and its control in the page area
public final class PageNode {

    private final PreferencesPage page;
    private final TreeItem item;
    private final Control control;

    PageNode(@NotNull PreferencesPage page, @NotNull TreeItem item, @NotNull Control control) {
        this.page = page;
        this.item = item;
        this.control = control;
    }

    @NotNull
    public PreferencesPage getPage() {
        return page;
    }

    @NotNull
    public TreeItem getItem() {
        return item;
    }

    @NotNull
    public Control getControl() {
        return control;
    }
}
