/*
 * Drives the main window of a started application through its registered actions and checks the
 * effect on the repository, the clipboard, settings and widgets. Each test starts the application
 * by reflection on AppController.start, takes the display's first shell as the MainWindow, opens a
 * fresh GitTestRepos repository and takes its ViewActionRegistry; every shell is disposed
 * afterwards. The helpers share that state: run checks an action is enabled before starting it,
 * waitFor pumps SWT events until a condition holds, answer schedules timer callbacks that fill in
 * and close the dialogs an action opens, and find and all walk the widget tree.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// the main window's actions as ViewActionRegistry registers them (G15): its menus, keys, views, bookmarks, push target, operation log
class ActionRegistryTest {
    @TempDir
    Path tmp;
    Display display;
    MainWindow window;
    Path repo;
    ViewActionRegistry actions;

    @BeforeEach
    void start() throws Exception {
        // start is reached by reflection and returns the Display, whose first shell is the main
        // window.
        final var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        window = MainWindow.of(display.getShells()[0]);
        // repo is assigned inside the call so the tests know the opened repository's path.
        window.openRepository(repo = GitTestRepos.repository(tmp.resolve("r")));
        actions = window.getActions();
    }

    @AfterEach
    void close() {
        // Disposing every shell closes the main window and any dialog a failed test left open.
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void everyIdResolvesTheMenuRunsItsActionAndItsKeyRunsIt() throws Exception {
        // Every registered id must map to a non-null action; the id text labels a failure.
        actions.getActions().forEach((id, action) -> assertNotNull(action, id.getId()));
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        waitFor(() -> select("a.txt") && enabled(ActionIds.STAGE)); // once the Files view lists the change
        // The Local menu is found by its text including the & mnemonic, and the Stage item by
        // matching the action's own text.
        final Menu local = Arrays.stream(window.getUiContext().getShell().getMenuBar().getItems()).filter(i -> i.getText().equals("&Local")).findAny().orElseThrow().getMenu();
        // A Selection event sent to the item runs the action as a click would.
        Arrays.stream(local.getItems()).filter(i -> i.getText().equals(actions.getAction(ActionIds.STAGE).getText())).findAny().orElseThrow().notifyListeners(SWT.Selection, new Event());
        // Porcelain M in the first column means the change is staged.
        waitFor(() -> git(repo, "status", "--porcelain").equals("M  a.txt"));
        // The lookup binds only COPY_PATH, to MOD1+P, and perform returns true when the stroke ran
        // an action.
        assertTrue(actions.createKeyBindings(id -> id == ActionIds.COPY_PATH ? new KeyStroke(SWT.MOD1, 'p') : null, window).perform(new KeyStroke(SWT.MOD1, 'p')));
        assertEquals(repo.resolve("a.txt").toString(), new Clipboard(display).getContents(TextTransfer.getInstance())); // the selected file's path, then name
        actions.getAction(ActionIds.COPY_NAME).start();
        assertEquals("a.txt", new Clipboard(display).getContents(TextTransfer.getInstance()));
        final List<String> operations = new ArrayList<>(); // the Stage job is in the list of recent operations
        // Scheduled before run so it fires while the log is open, even if run returns only after
        // it closes; it reads the table rows and disposes the shell.
        display.timerExec(500, () -> Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Operation Log")).forEach(s -> {
            Arrays.stream(find(s, Table.class).getItems()).forEach(i -> operations.add(i.getText()));
            s.dispose();
        }));
        run(ActionIds.OPERATION_LOG);
        waitFor(() -> !operations.isEmpty());
        assertTrue(operations.stream().anyMatch(o -> o.contains("Stage")), operations.toString());
    }

    @Test
    void perspectivesViewsAndTabs() throws Exception {
        // The first Tree in the window is taken as the Branches view.
        final Control branches = find(window.getUiContext().getShell(), Tree.class);
        // The review perspective hides it.
        run(ActionIds.PERSPECTIVE_REVIEW);
        assertFalse(branches.isVisible());
        run(ActionIds.SHOW_BRANCHES_VIEW);
        assertTrue(branches.isVisible());
        run(TabActionIds.CLOSE_TAB); // the view just shown is the active one
        assertFalse(branches.isVisible());
        run(ActionIds.PERSPECTIVE_MAIN);
        final Control repositories = find(window.getUiContext().getShell(), Table.class); // the Repositories view, before the Branches view
        assertTrue(branches.isVisible() && repositories.isVisible());
        run(ActionIds.SHOW_BRANCHES_VIEW);
        // PREVIOUS_TAB moves from Branches to Repositories, so the close hides Repositories and
        // leaves Branches shown.
        run(TabActionIds.PREVIOUS_TAB);
        run(TabActionIds.CLOSE_TAB);
        assertTrue(branches.isVisible());
        assertFalse(repositories.isVisible());
    }

    @Test
    void bookmarkOfTheSelectedFileIsAddedThenRemoved() throws Exception {
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        waitFor(() -> select("a.txt"));
        // Queued before run: mark is typed into the dialog and Add pressed.
        answer("=mark", "Add");
        run(ActionIds.BOOKMARK_ADD);
        final BookmarkService bookmarks = (BookmarkService) window.getBookmarkService();
        // The bookmark is awaited rather than read right after run.
        waitFor(() -> bookmarks.getBookmarks(new RepoKey(repo)).size() == 1);
        assertEquals("mark", bookmarks.getBookmarks(new RepoKey(repo)).get(0).name());
        // Remove is pressed in the dialog BOOKMARK_REMOVE opens.
        answer("Remove");
        run(ActionIds.BOOKMARK_REMOVE);
        waitFor(() -> bookmarks.getBookmarks(new RepoKey(repo)).isEmpty());
    }

    @Test
    void pushBindingSetsTheBranchsPushRemote() throws Exception {
        git(repo, "remote", "add", "origin", tmp.resolve("o").toUri().toString());
        // origin is chosen in the dialog and Set pressed.
        answer("=origin", "Set");
        run(ActionIds.PUSH_BINDING);
        // --default with an empty value makes git print an empty line instead of failing while the
        // key is unset, so the wait keeps polling.
        waitFor(() -> git(repo, "config", "--default", "", "--get", "branch.main.pushRemote").equals("origin"));
    }

    @Test
    void openShowsTheSelectedFileInTheEditorWhichSavesIt() throws Exception {
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        waitFor(() -> select("a.txt"));
        assertTrue(enabled(ActionIds.SHOW_IN_EXPLORER) && enabled(ActionIds.OPEN_EXTERNAL));
        run(ActionIds.OPEN_FILE);
        // The editor shell's title is the file name plus the application name; its StyledText
        // holds the file content.
        final StyledText editor = find(Arrays.stream(display.getShells()).filter(s -> s.getText().equals("a.txt - NorteRex")).findAny().orElseThrow(), StyledText.class);
        assertEquals("changed\n", editor.getText());
        editor.setText("edited\n");
        final Event save = new Event();
        // MOD1 with s, sent as KeyDown straight to the widget, saves; the file is read right
        // after, so the save completes within the event.
        save.stateMask = SWT.MOD1;
        save.keyCode = 's';
        editor.notifyListeners(SWT.KeyDown, save);
        assertEquals("edited\n", Files.readString(repo.resolve("a.txt")));
    }

    @Test
    void customizedToolbarIsSavedAndRebuilt() throws Exception {
        // The predicate skips toolbars without items.
        final ToolBar toolbar = find(window.getUiContext().getShell(), ToolBar.class, t -> t.getItemCount() > 0);
        final int before = toolbar.getItemCount();
        for (ActionId id : List.of(ActionIds.COMPACT_CHANGES, ActionIds.IGNORE_WHITESPACE)) { // G3.18: a check button shows its action's state, at first and after a switch
            final ActionBase toggle = actions.getAction(id);
            final ToolItem item = Arrays.stream(toolbar.getItems()).filter(i -> i.getText().equals(toggle.getText())).findAny().orElseThrow();
            // Compares the check state with the item, toggles, and compares again; the two toggles
            // leave the action as it was.
            for (int i = 0; i < 2; i++, toggle.start()) {
                assertEquals(toggle.isChecked(), item.getSelection());
            }
        }
        // G15.7: the status button follows the services by itself: the window's refresh, then background fetch turned on
        waitFor(() -> Arrays.stream(toolbar.getItems()).anyMatch(i -> i.getText().equals("Background fetch: off, Refresh: on")));
        // Only the store value changes, and the button text must follow without any action being
        // run.
        window.getStore().setBoolean("background.fetch", true);
        try {
            waitFor(() -> Arrays.stream(toolbar.getItems()).anyMatch(i -> i.getText().equals("Background fetch: on, Refresh: on")));
        } finally {
            // Writing null removes the value, so later tests see the default.
            window.getStore().setString("background.fetch", null);
        }
        final ToolbarCustomizeAction customize = (ToolbarCustomizeAction) actions.getAction(ActionIds.CUSTOMIZE_TOOLBAR);
        // first is the first toolbar id before customising.
        final ActionId first = customize.getToolbarIds().get(0);
        answer("=" + actions.getAction(first).getText().replace("&", "") + "  (" + first + ")", "Save"); // unchecks the first entry
        final MainWindow second = MainWindow.of(WindowOpener.open(window.getUiContext(), Category.main)); // another main window follows
        second.openRepository(GitTestRepos.repository(tmp.resolve("r2")));
        final ToolBar other = find(second.getUiContext().getShell(), ToolBar.class, t -> t.getItemCount() > 0);
        // Runs with the queued answer; both windows' toolbars must lose the unchecked entry.
        run(ActionIds.CUSTOMIZE_TOOLBAR);
        try {
            assertFalse(window.getStore().getString("settings.toolbar.git", "").contains(first.getId()));
            assertEquals(List.of(before - 1, before - 1), List.of(toolbar.getItemCount(), other.getItemCount()));
            final List<Menu> menus = new ArrayList<>(); // the Toolbar Menu lists the customised toolbar
            // A display filter records each pop-up menu as it is shown, since the action does not
            // return the menu.
            display.addFilter(SWT.Show, e -> {
                if (e.widget instanceof Menu menu && (menu.getStyle() & SWT.POP_UP) != 0) menus.add(menu);
            });
            window.getUiContext().getShell().forceActive();
            waitFor(() -> display.getActiveShell() != null);
            run(ActionIds.TOOLBAR_MENU);
            waitFor(() -> !menus.isEmpty());
            final List<String> items = Arrays.stream(menus.get(0).getItems()).map(MenuItem::getText).toList();
            assertFalse(items.contains(actions.getAction(first).getText()), items.toString());
            // After customising, the first toolbar id is the entry that followed the removed one,
            // and it must be listed.
            assertTrue(items.contains(actions.getAction(customize.getToolbarIds().get(0)).getText()), items.toString());
        } finally {
            window.getStore().setString("settings.toolbar.git", null);
        }
    }

    @Test
    void notificationsListShowsTheChosenNoticeAgain() throws Exception {
        final Notifications area = window.getSettings().getDiffSource().getConfig().getNotifications();
        final List<String> shown = new ArrayList<>();
        // The anonymous Notice records its title whenever describe is called, so showing it again
        // from the list raises shown to 2.
        area.show(new Notice("test.notice", "r", "Something happened", Severity.WARNING, null, false, area) {
            @Override
            public void describe(DescriptionBuilder description) {
                shown.add(getTitle());
            }
        });
        waitFor(() -> !shown.isEmpty());
        // The list row starting with WARNING: is selected and Show pressed.
        answer("=WARNING: ", "Show");
        run(ActionIds.NOTIFICATIONS);
        waitFor(() -> shown.size() == 2);
    }

    @Test
    void useCaseMenuListsTheActionsThatApply() throws Exception {
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        waitFor(() -> select("a.txt") && enabled(ActionIds.STAGE));
        final List<Menu> menus = new ArrayList<>();
        // Same filter as in the toolbar test, catching the use-case pop-up.
        display.addFilter(SWT.Show, e -> {
            if (e.widget instanceof Menu menu && (menu.getStyle() & SWT.POP_UP) != 0) menus.add(menu);
        });
        run(ActionIds.USE_CASE_MENU);
        waitFor(() -> !menus.isEmpty());
        final List<String> items = Arrays.stream(menus.get(0).getItems()).map(MenuItem::getText).toList();
        assertTrue(items.contains(actions.getAction(ActionIds.STAGE).getText()), items.toString());
        // UNSTAGE must be absent, the file being changed but not staged.
        assertFalse(items.contains(actions.getAction(ActionIds.UNSTAGE).getText()), items.toString());
    }

    @Test
    void chosenTaskRunsOnTheSelectedFile() throws Exception {
        // Two tasks, one per line as name = command; per the expected content a.txt, ${files}
        // becomes the selected path relative to the repository.
        window.getStore().setString("tasks.list", "list = echo ${files} > listed.txt\ncount = ls | wc -l > count.txt");
        try {
            Files.writeString(repo.resolve("a.txt"), "changed\n");
            waitFor(() -> select("a.txt"));
            answer("=list", "Run");
            run(ActionIds.TASK_LIST);
            // exists is checked first so readString isn't called on a missing file.
            waitFor(() -> Files.exists(repo.resolve("listed.txt")) && Files.readString(repo.resolve("listed.txt")).equals("a.txt\n"));
        } finally {
            window.getStore().setString("tasks.list", null);
        }
    }

    @Test
    void downloadWritesTheSelectedFileAsHeadHasIt() throws Exception {
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        waitFor(() -> select("a.txt"));
        assertTrue(enabled(ActionIds.DOWNLOAD_FILES) && enabled(ActionIds.DOWNLOAD));
        // the action asks for the directory in the desktop's own dialog, which a test can't answer: the download it then runs
        new DownloadActionFactory(window).download(new RepoKey(repo), new CommitId(git(repo, "rev-parse", "HEAD")), List.of("a.txt"), tmp.resolve("d"));
        // The expected content is HEAD's version; git trims its output, so the newline is added
        // back.
        waitFor(() -> Files.exists(tmp.resolve("d/a.txt")) && Files.readString(tmp.resolve("d/a.txt")).equals(git(repo, "show", "HEAD:a.txt") + "\n"));
    }

    @Test
    void changesAreFilteredCollapsedAndExpanded() throws Exception {
        // d/x.txt is staged and a.txt modified, giving one change inside a directory and one at
        // the top level.
        Files.createDirectories(repo.resolve("d"));
        Files.writeString(repo.resolve("d/x.txt"), "x\n");
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        git(repo, "add", "d/x.txt");
        waitFor(() -> changes().contains("x.txt") && changes().contains("a.txt"));
        run(ActionIds.CHANGE_COLLAPSE);
        // Collapsing hides the directory's children.
        assertFalse(changes().contains("x.txt"), changes());
        run(ActionIds.CHANGE_EXPAND);
        // The filter x.t keeps x.txt and drops a.txt.
        answer("=x.t", "Filter");
        run(ActionIds.CHANGE_FILTER);
        assertTrue(changes().contains("x.txt") && !changes().contains("a.txt"), changes());
    }

    @Test
    void accessSwitchesTheReadOnlyMode() {
        // ACCESS switches: run once to turn read-only mode on and again in finally to turn it off,
        // so later tests get a writable repository.
        run(ActionIds.ACCESS);
        try {
            // A new DefaultFileAccessPolicy already sees the mode, so it is not held in one policy
            // instance.
            assertFalse(new DefaultFileAccessPolicy().allowsWrite(repo.toFile()));
        } finally {
            run(ActionIds.ACCESS);
        }
        assertTrue(new DefaultFileAccessPolicy().allowsWrite(repo.toFile()));
    }

    // the rows of the Changes list, the window's last table
    String changes() {
        // The last Table in depth-first order is taken.
        final List<Table> tables = all(window.getUiContext().getShell(), Table.class);
        return Arrays.stream(tables.get(tables.size() - 1).getItems()).map(i -> i.getText(0)).toList().toString();
    }

    /**
     * Collects every control of the type in depth-first order, c itself first.
     */
    static <T extends Control> List<T> all(Control c, Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Composite composite) Arrays.stream(composite.getChildren()).forEach(child -> found.addAll(all(child, type)));
        return found;
    }

    boolean enabled(ActionId id) {
        final ActionBase action = actions.getAction(id);
        // FactoryAction refreshes through update, other actions through updateState, so the
        // enabled flag is current before it is read.
        if (action instanceof FactoryAction factoryAction) factoryAction.update(); else action.updateState();
        return action.isEnabled();
    }

    void run(ActionId id) {
        // Fails with the action id when the action is disabled, so a skipped action can't pass
        // unnoticed.
        assertTrue(enabled(id), id.getId());
        actions.getAction(id).start();
    }

    // selects the file in the Files view, as Navigate shows a bookmarked file
    boolean select(String path) {
        // Shows a bookmark of the path as the selection; true once exactly one file is selected.
        window.show(new Selection(null, null, SelectionMode.SET, new BookmarkService.Bookmark(path, repo, false, path), new RepoKey(repo)), false, null);
        return ((SelectionModel) window.getContext()).getSelectedFiles().size() == 1;
    }

    // answers the next dialogs: "=x" chooses or types x, other texts press that button
    void answer(String... answers) {
        // Answers are used in order, each popped only when a widget takes it.
        final Deque<String> left = new ArrayDeque<>(List.of(answers));
        final long end = System.currentTimeMillis() + 10000;
        // Each tick searches every shell with a parent, the dialogs, for the next answer; it
        // reschedules every 200 ms until all answers are used or 10 s pass, when -1 stops the
        // timer.
        display.timerExec(200, new Runnable() {
            public void run() {
                Arrays.stream(display.getShells()).filter(s -> !s.isDisposed() && s.getParent() != null).forEach(s -> {
                    press(s, left);
                    if (System.currentTimeMillis() > end) s.dispose(); // a dialog not answered
                });
                display.timerExec(left.isEmpty() || System.currentTimeMillis() > end ? -1 : 200, this);
            }
        });
    }

    static void press(Control c, Deque<String> left) {
        if (c.isDisposed()) return;
        // With no answers left next is empty, so none of the = branches match and only the
        // recursion or StashJobsTest.press is reached.
        final String next = left.isEmpty() || c.isDisposed() ? "" : left.peek();
        // A combo takes the answer when it lists the value or is editable; listed values are
        // selected, others typed.
        if (next.startsWith("=") && c instanceof Combo combo && (combo.indexOf(next.substring(1)) >= 0 || (combo.getStyle() & SWT.READ_ONLY) == 0)) {
            final String value = left.pop().substring(1);
            if (combo.indexOf(value) >= 0) combo.select(combo.indexOf(value)); else combo.setText(value);
        } else if (next.startsWith("=") && c instanceof Table table && Arrays.stream(table.getItems()).anyMatch(i -> i.getText().startsWith(next.substring(1)))) {
            left.pop(); // selects the row, or switches its check
            final TableItem item = Arrays.stream(table.getItems()).filter(i -> i.getText().startsWith(next.substring(1))).findFirst().orElseThrow();
            table.setSelection(item);
            // The check is flipped and a Selection event sent, with detail CHECK on check tables,
            // as a click would report it.
            item.setChecked(!item.getChecked());
            final Event event = new Event();
            event.item = item;
            event.detail = (table.getStyle() & SWT.CHECK) != 0 ? SWT.CHECK : SWT.NONE;
            table.notifyListeners(SWT.Selection, event);
        } else if (next.startsWith("=") && c instanceof Text text) {
            text.setText(left.pop().substring(1));
        } else if (c instanceof Composite composite) {
            Arrays.stream(composite.getChildren()).forEach(child -> press(child, left));
        } else {
            StashJobsTest.press(c, left);
        }
    }

    static <T extends Control> T find(Control c, Class<T> type) {
        return find(c, type, t -> true);
    }

    /**
     * Depth-first search returning the first control of the type that passes test, or null.
     */
    static <T extends Control> T find(Control c, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
        return c instanceof Composite composite ? Arrays.stream(composite.getChildren()).map(child -> find(child, type, test)).filter(Objects::nonNull).findFirst().orElse(null) : null;
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 15 s; each pass runs one SWT event, sleeps 10 ms only when none was
        // pending, and fails with timed out after the deadline.
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }
}
