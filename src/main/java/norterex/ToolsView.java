/*
 * Lists the page's repositories of one kind in a two-column table, filtered by the subclass's
 * shows test, and hands the selection to actions, tools and page state. createPanel must run
 * before the table methods: it builds the table and the toolbar model from the actions registered
 * so far. refresh rebuilds the rows from the repository model while keeping selected repositories
 * selected, and runs on activation and on reload. attach connects the shell to the menu bar and
 * gives the table a context menu rebuilt from the tool provider each time it opens.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

// the repositories of one kind (Git or Mercurial) in a ToolsPage, with the page's actions and the user's tools
public abstract class ToolsView {

    private final ToolsPage page;
    /**
     * The toolbar model copies this registry's actions when createPanel runs, so an action
     * registered later does not reach it.
     */
    private final ActionManager actionManager = new ActionManager();
    private Table table;
    private ToolbarModel toolbarModel;

    protected ToolsView(@NotNull ToolsPage page) {
        this.page = page;
        actionManager.register(ActionId.of("refresh"), new ActionBase("Refresh") {
            @Override
            protected void perform() {
                reload();
            }
        });
    }

    // whether the repository is one this view lists
    protected abstract boolean shows(@NotNull RepoRef2 ref);

    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        final TableColumn name = new TableColumn(table, SWT.LEFT);
        name.setText("Repository");
        name.setWidth(200);
        final TableColumn path = new TableColumn(table, SWT.LEFT);
        path.setText("Path");
        path.setWidth(400);
        // Each selection change refreshes the page title.
        table.addListener(SWT.Selection, e -> page.updateTitle());
        // The model is built with the table's shell and a copy of the actions registered at this
        // point, including Refresh.
        toolbarModel = new ToolbarModel(parent.getShell(), getActions());
        return table;
    }

    @NotNull
    public ToolbarModel getToolbarModel() {
        return toolbarModel;
    }

    // lists the repositories of the repositories list again, keeping the selection
    public void refresh() {
        if (table == null || table.isDisposed()) {
            return;
        }
        // The selection is read before removeAll clears it, and old items are matched to new ones
        // through the set's equality of references.
        final Set<RepoRef2> selected = getSelectedRepos();
        table.removeAll();
        for (RepoRef2 ref : page.getContext().getRepoModel().getRepos()) {
            // Removed repositories and those of the other kind get no row.
            if (ref.isRemoved() || !shows(ref)) {
                continue;
            }
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[]{ref.getName(), PathAliases.getInstance().alias(ref.getPath())});
            item.setData(ref);
            if (selected.contains(ref)) {
                // The new item's index is found so that a previously selected repository is
                // selected again.
                table.select(table.indexOf(item));
            }
        }
        page.updateTitle();
    }

    // the window's actions get their state when it is activated; the list's context menu offers the tools
    public void attach(@NotNull Shell shell, @NotNull AbstractMenuBarHolder menuBar, @NotNull ActionProvider tools) {
        // Menu bar enabled states are recomputed each time the window is activated.
        shell.addListener(SWT.Activate, e -> menuBar.updateStates());
        final Menu2 popup = new Menu2(false, shell);
        // On every show the old items are disposed and the list rebuilt, so the menu follows the
        // current tools and their state.
        popup.getMenu().addListener(SWT.Show, e -> {
            for (MenuItem item : popup.getMenu().getItems()) {
                item.dispose();
            }
            for (ActionBase action : tools.getActions()) {
                action.updateState();
                popup.add(action);
            }
        });
        // Needs the table from createPanel; before it the table field is null.
        table.setMenu(popup.getMenu());
    }

    public void dispose() {
        if (table != null && !table.isDisposed()) {
            table.dispose();
        }
    }

    @NotNull
    public PageState getState() {
        // The saved state is the selected repositories' paths, in table order.
        final List<Path> paths = new ArrayList<>();
        for (RepoRef2 ref : getSelectedRepos()) {
            paths.add(ref.getPath());
        }
        return new PageState(paths);
    }

    public void setActive(boolean active) {
        if (active) {
            refresh();
        }
    }

    public void reload() {
        refresh();
    }

    @NotNull
    public Set<RepoRef2> getSelectedRepos() {
        final Set<RepoRef2> repos = new LinkedHashSet<>();
        // Before createPanel or after dispose there is no table, so the selection is empty.
        if (table != null && !table.isDisposed()) {
            for (TableItem item : table.getSelection()) {
                repos.add((RepoRef2)item.getData());
            }
        }
        return repos;
    }

    public void setSelection(@NotNull Set<RepoRef2> refs, boolean keepSelection, boolean activate) {
        if (!keepSelection) {
            // Without keepSelection the old selection is cleared, so only the given repositories
            // end up selected.
            table.deselectAll();
        }
        final TableItem[] items = table.getItems();
        for (int i = 0; i < items.length; i++) {
            if (refs.contains(items[i].getData())) {
                table.select(i);
            }
        }
        table.showSelection();
        if (activate) {
            // Activating brings the shell forward and puts keyboard focus on the table.
            table.getShell().setActive();
            table.setFocus();
        }
    }

    // the selected repository; a node without one unless exactly one is selected
    @NotNull
    public RepoSelection getRepoSelection() {
        final Set<RepoRef2> selected = getSelectedRepos();
        // With two selected repositories, or none, the supplier yields null; with one, each call
        // creates a new Repository for its path.
        final RepoRef2 only = selected.size() == 1 ? selected.iterator().next() : null;
        return new RepoSelection(() -> only != null ? new Repository(only.getPath().toString()) : null);
    }

    @NotNull
    public ActionManager getActionManager() {
        return actionManager;
    }

    @NotNull
    public Collection<ActionBase> getActions() {
        return actionManager.getActions().values();
    }

    @NotNull
    public ToolAction createToolAction(@NotNull ToolDef def) {
        // The tool gets a method reference, so it reads the selection when it runs rather than
        // when it is created.
        return new ToolAction(def, this::getSelectedRepos);
    }
}
