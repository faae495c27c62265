/*
 * Fills an SWT table from the model's items and refills it whenever the model reports a change. A
 * listener may fire off the UI thread, so such refills are posted to the display. Each row carries
 * a Repository as data; rows of repositories nested below a listed one follow it, indented. Flags
 * and nested lookups are cached per repository for the view's lifetime. The File menu actions open
 * dialogs; a clone runs under a progress dialog and on success is added and opened.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories list of the main window: the repositories of a {@link RepoListModel} with their flags A–H, a context menu
 * of the list's operations, and the File menu's Open/Initialize, Clone and Search. Double-click opens a repository.
 */
public final class RepositoryListView implements RepositoryManagerListener {
    private final RepoListModel model;
    private final Consumer<Path> opener;
    private final RecentRepositories recent;
    private final RepoLocator git;
    private final UiContext ui;
    /**
     * Keyed by Repository, whose equality ignores case, so paths differing only in case share one
     * set of flags.
     */
    private final Map<Repository, RepoFlags> flags = new HashMap<>();
    /**
     * Keyed by exact Path, unlike the flags map.
     */
    private final Map<Path, RepositoryRef> nested = new HashMap<>();
    private final Table table;

    public RepositoryListView(@NotNull Composite parent, @NotNull RepoListModel model, @NotNull Consumer<Path> opener,
                              @NotNull RecentRepositories recent, @NotNull RepoLocator git, @NotNull UiContext ui) {
        this.model = model;
        this.opener = opener;
        this.recent = recent;
        this.git = git;
        this.ui = ui;
        // MULTI allows several rows to be selected, but double-click and the per-repository menu
        // items need exactly one.
        table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);
        new TableColumn(table, SWT.LEFT).setText("Repository");
        new TableColumn(table, SWT.LEFT).setText("Flags");
        table.getColumn(0).setWidth(160);
        table.getColumn(1).setWidth(60);
        // DefaultSelection fires on double-click or Enter; getSelected returns null unless exactly
        // one row is selected, so nothing opens otherwise.
        table.addListener(SWT.DefaultSelection, e -> {
            final Repository repo = getSelected();
            if (repo != null) {
                opener.accept(Paths.get(repo.getPath()));
            }
        });
        final Menu menu = new Menu(table);
        // The menu is rebuilt each time it is shown, so its items match the selection at that
        // moment.
        menu.addListener(SWT.Show, e -> fillContextMenu(menu));
        table.setMenu(menu);
        model.addListener(() -> {
            // A current Display means this thread is a UI thread and can refill at once; from any
            // other thread the refill is posted, unless the table is already gone.
            if (Display.getCurrent() != null) {
                refresh();
            }
            else if (!table.isDisposed()) {
                table.getDisplay().asyncExec(this::refresh);
            }
        });
        // Fills the table once, since the listener reacts only to later changes.
        refresh();
    }

    @NotNull
    public Control getControl() {
        return table;
    }

    /** Open or Initialize, Clone and Search for Repositories, at the end of the menu. */
    public void addFileMenuItems(@NotNull Menu menu) {
        addItem(menu, "&Open or Initialize Repository...", this::openOrInitialize);
        addItem(menu, "&Clone...", this::cloneRepository);
        addItem(menu, "&Search for Repositories...", this::search);
    }

    @NotNull
    RepoFlags getFlags(@NotNull Repository repo) {
        // Created on first access and never removed; refresh creates one for every listed
        // repository.
        return flags.computeIfAbsent(repo, r -> new RepoFlags());
    }

    /** The nested repositories and submodules found below {@code root}, listed under it. */
    @NotNull
    RepositoryRef getNested(@NotNull Path root) {
        return nested.computeIfAbsent(root, dir -> new RepositoryRef(dir, model));
    }

    void add(@NotNull Path dir) {
        // Adds through the model; the model's listener, not this method, refills the table.
        new AddRepositoryOperation(new RepoSelection(() -> new Repository(dir.toString())), model).perform();
    }

    /** The repository a window opened: added unless listed already (a nested one too), and its row selected. */
    void open(@NotNull Path dir) {
        // Compares paths, so it also matches indented nested rows, which carry a Repository too.
        final Predicate<TableItem> listed = row -> dir.equals(Paths.get(((Repository)row.getData()).getPath()));
        if (Arrays.stream(table.getItems()).noneMatch(listed)) {
            add(dir);
        }
        // Finds the row only if the table has been refilled by now; when nothing matches,
        // setSelection with an empty array clears the selection.
        table.setSelection(Arrays.stream(table.getItems()).filter(listed).limit(1).toArray(TableItem[]::new));
    }

    /** Repositories the window's repository manager removed (pruned worktrees) leave the list. */
    @Override
    public void repositoriesUpdated(@NotNull Set added, @NotNull Set removed, @NotNull Set changed) {
        for (Object repository : removed) {
            // The removed set holds RepoRef2 values; each one is removed from the model by its
            // path string.
            new RemoveRepositoryOperation(new RepoSelection(() -> new Repository(((RepoRef2)repository).getPath().toString())), model).perform();
        }
    }

    /**
     * Only removals affect this list; closing, state changes and operation events leave it
     * unchanged.
     */
    @Override
    public void repositoriesClosed(@NotNull Set repositories) {
    }

    @Override
    public void repositoryStateChanged(@NotNull RepoRef2 repository, boolean switched) {
    }

    @Override
    public void eventStarted(@NotNull RepositoryEvent event) {
    }

    @Override
    public void eventFinished(@NotNull RepositoryEvent event) {
    }

    /** A repository (plain folder: after confirming, initialised) chosen in the Open dialog is added and opened. */
    void openOrInitialize() {
        // Adapts RecentRepositories so the page reads and stores the last opened folder there.
        final RepositoryHolder holder = new RepositoryHolder() {
            @Override
            public Path getLastPath() {
                return recent.getLastRepositoryPath();
            }

            @Override
            public void setLastPath(@NotNull Path path) {
                recent.setLastRepositoryPath(path);
            }
        };
        // The label function maps ActionIds.CLONE to "File > Clone" and any other id to
        // String.valueOf(id); Set::of supplies an empty set.
        final OpenRepositoryPage page = new OpenRepositoryPage(false, git, new HgRepository(null), recent, holder,
                id -> ActionIds.CLONE.equals(id) ? "File > Clone" : String.valueOf(id), Set::of, ui);
        // Requires both OK and a chosen path before anything is added or opened.
        if (page.open() == OptionPage.OK && page.getSelectedPath() != null) {
            open(page.getSelectedPath()); // not again if listed (nested under another one too)
            opener.accept(page.getSelectedPath());
        }
    }

    void cloneRepository() {
        final CloneDialog dialog = new CloneDialog();
        if (dialog.open() == OptionPage.OK) {
            clone(dialog.url, dialog.dir);
        }
    }

    /** Clones {@code url} into {@code dir} (the URL goes first in the clone history), then adds and opens the clone. */
    void clone(@NotNull String url, @NotNull Path dir) {
        // Recorded before cloning, so the URL stays in the history even if the clone fails.
        recent.addClonedUrl(url);
        // The work returns a callback that runs once the work has ended, which shows the error or
        // adds and opens the clone.
        ProgressDialogs.runWithProgress((progress, dialog) -> {
            try {
                // Creates the parent folder, which the clone command is given as its directory;
                // existing folders are left as they are.
                Files.createDirectories(dir.getParent());
                // Only text progress is forwarded, and null texts are skipped; numeric progress is
                // ignored.
                new CloneCommand(dir.getParent(), git).clone(new CloneSource(url), null, 0, dir, ProgressMonitor3.NONE, new CommandResult() {
                    @Override
                    public void setProgress(long value, long maximum) {
                    }

                    @Override
                    public void setText(@Nullable String text) {
                        if (text != null) {
                            progress.setText(text);
                        }
                    }
                }, progress);
            }
            catch (GitException2 | IOException e) {
                // On failure the clone is neither added nor opened, and its parent is not
                // remembered.
                return d -> MessageBox.showError("sgCloneFailed", "Clone", "Can't clone '" + url + "'", e.getMessage(), false, ui);
            }
            return d -> {
                // The parent becomes the folder the Clone dialog proposes next time.
                recent.setLastClonedRepositoryPath(dir.getParent());
                add(dir);
                opener.accept(dir);
            };
        }, table, "Cloning", true, false, ui);
    }

    /** A window that searches a folder for repositories and adds those found to the list. */
    void search() {
        // Application-modal child of the table's shell, so the main window waits until it closes.
        final Shell shell = new Shell(table.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        shell.setText("Search for Repositories");
        shell.setLayout(new GridLayout(1, false));
        final SearchPanel panel = new SearchPanel(shell, new UiContext(shell));
        panel.parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final Button add = new Button(shell, SWT.PUSH);
        add.setText("Add Found Repositories");
        // Adds each found repository through the model, then closes the window.
        add.addListener(SWT.Selection, e -> {
            for (FoundRepository repository : panel.getFoundRepositories()) {
                add(repository.getPath());
            }
            shell.close();
        });
        shell.setSize(600, 400);
        shell.open();
    }

    private void refresh() {
        if (table.isDisposed()) {
            return;
        }
        // Captured before removeAll, which drops the rows and with them the selection.
        final List<Path> selected = getSelectedPaths();
        table.removeAll();
        // Model items that are not Repository objects get no row.
        for (Object item : model.getItems()) {
            if (item instanceof Repository) {
                final Repository repo = (Repository)item;
                final RepoFlags f = getFlags(repo);
                // The eight flags map in order to letters A–H; for example, only A and C set gives
                // "AC".
                final boolean[] on = {f.isFlagA(), f.isFlagB(), f.isFlagC(), f.isFlagD(), f.isFlagE(), f.isFlagF(), f.isFlagG(), f.isFlagH()};
                final StringBuilder letters = new StringBuilder();
                for (int i = 0; i < on.length; i++) {
                    if (on[i]) {
                        letters.append((char)('A' + i));
                    }
                }
                final TableItem row = new TableItem(table, SWT.NONE);
                row.setText(new String[]{PathAliases.displayName(Paths.get(repo.getPath())), letters.toString()});
                row.setData(repo);
                // Only top-level rows are reselected by path.
                if (selected.contains(Paths.get(repo.getPath()))) {
                    table.select(table.indexOf(row));
                }
                // Each nested repository gets an indented row with its path relative to the root:
                // root /r and found /r/libs/x show "    libs/x".
                for (FoundRepository found : getNested(Paths.get(repo.getPath())).getNested()) {
                    final TableItem child = new TableItem(table, SWT.NONE);
                    child.setText("    " + Paths.get(repo.getPath()).relativize(found.getPath()));
                    // A fresh Repository as data lets double-click and the menu act on the nested
                    // row like any other.
                    child.setData(new Repository(found.getPath().toString()));
                }
            }
        }
    }

    /** The repositories selected in the list (Fetch and Pull act on each). */
    @NotNull
    public List<Path> getSelectedPaths() {
        // Casts each row's data, so every row must carry a Repository.
        return Arrays.stream(table.getSelection()).map(row -> Paths.get(((Repository)row.getData()).getPath())).toList();
    }

    @Nullable
    private Repository getSelected() {
        final TableItem[] selection = table.getSelection();
        return selection.length == 1 ? (Repository)selection[0].getData() : null;
    }

    private void fillContextMenu(@NotNull Menu menu) {
        // Removes the previous items, since the menu is refilled on each show.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        final Repository repo = getSelected();
        // The supplier yields the single selected repository or null.
        final RepoSelection selection = new RepoSelection(() -> repo);
        addItem(menu, "Remove from List", new RemoveRepositoryOperation(selection, model));
        addItem(menu, "Remove Missing Repositories", new ListFilterOperation(selection, model) {
            @Override
            protected List<Object> filter(List<Object> items) {
                // Drops every Repository whose path is no longer a directory; other items are
                // kept.
                items.removeIf(item -> item instanceof Repository && !Files.isDirectory(Paths.get(((Repository)item).getPath())));
                return items;
            }
        });
        // Without exactly one selection, only the two list-wide items appear.
        if (repo == null) {
            return;
        }
        new MenuItem(menu, SWT.SEPARATOR);
        final RepoFlags f = getFlags(repo);
        final List<FlagToggleOperation> toggles = List.of(new AFlagToggle(f, selection, model), new BFlagToggle(f, selection, model),
                new CFlagToggle(f, selection, model), new DFlagToggle(f, selection, model), new EFlagToggle(f, selection, model),
                new FFlagToggle(f, selection, model), new GFlagToggle(f, selection, model), new HFlagToggle(f, selection, model));
        // Toggles are labelled A–H in the same order refresh uses for the flag letters.
        for (int i = 0; i < toggles.size(); i++) {
            addItem(menu, "Flag " + (char)('A' + i), toggles.get(i));
        }
    }

    private static void addItem(@NotNull Menu menu, @NotNull String text, @NotNull SelectionOperation<?> operation) {
        // Invisible operations get no item; a checkable one becomes a check item showing its
        // current state.
        if (!operation.isVisible()) {
            return;
        }
        final MenuItem item = new MenuItem(menu, operation.isCheckable() ? SWT.CHECK : SWT.PUSH);
        item.setText(text);
        item.setSelection(operation.isChecked());
        item.setEnabled(operation.isAvailable());
        item.addListener(SWT.Selection, e -> operation.perform());
    }

    private static void addItem(@NotNull Menu menu, @NotNull String text, @NotNull Runnable action) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
    }

    /** Asks for the URL to clone (proposing the clone history) and the folder to clone into. */
    private final class CloneDialog extends AbstractDialog {
        private ComboEditor urlEditor;
        private PathChooser dirChooser;
        /**
         * Read by cloneRepository after OK; they stay unset if the dialog is cancelled.
         */
        private String url;
        private Path dir;

        CloneDialog() {
            super(BaseDialog.DEFAULT_SHELL_STYLE | SWT.RESIZE, "sgClone", "Clone", "Specify the repository to clone and the local directory to clone into.", ui);
        }

        @Override
        @NotNull
        protected Control createControl(@NotNull Composite parent) {
            final Composite panel = new Composite(parent, SWT.NONE);
            panel.setLayout(new GridLayout(3, false));
            new org.eclipse.swt.widgets.Label(panel, SWT.NONE).setText("Repository URL:");
            urlEditor = new ComboEditor(panel);
            urlEditor.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            urlEditor.setHistory(recent.getLastClonedUrls(), "");
            dirChooser = PathChooser.create("Local directory:", true, "Clone Into", ui, panel);
            dirChooser.getInputControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            dirChooser.setPath(recent.getLastClonedRepositoryPath());
            return panel;
        }

        @Override
        protected void okPressed() {
            url = urlEditor.getText().trim();
            dir = dirChooser.getPath();
            // OK closes the dialog only with a non-blank URL and a chosen folder; otherwise it
            // stays open.
            if (!url.isEmpty() && dir != null) {
                // Made absolute and normalized, so a relative "work/../repo" becomes "repo" under
                // the current directory.
                dir = dir.toAbsolutePath().normalize();
                super.okPressed();
            }
        }
    }
}
