/*
 * Drives the application's main window, started reflectively through AppController.start, on git
 * repositories built in the temporary folder, and checks the repository list, the Files tables and
 * the diff pane by reading widget texts. A timer that re-arms itself every 200 ms while the main
 * shell lives handles dialogs: with answers queued it presses the button whose label matches the
 * next answer, otherwise it records each child shell's title and labels in dialogs and disposes
 * it. Every check goes through waitFor, which pumps the SWT event loop until its condition holds
 * or 20 seconds pass, so the window's background jobs can finish. Tables are found by a column
 * header and menu items by a label prefix, walking the widget tree recursively.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.*;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// the repositories list, the Files view and the diff pane of the main window, on repositories made with git
class StatusJobsTest {
    @TempDir
    Path tmp;
    Display display;
    MainWindow window;
    Shell shell;
    /**
     * dialogs the timer closed unanswered, as "title: label texts"; waitFor's timeout message
     * lists them
     */
    final List<String> dialogs = new ArrayList<>();
    /**
     * button labels to press, in order and without the '&'; each press pops one, and while any
     * remain the timer neither records nor closes dialogs
     */
    final Deque<String> answers = new ArrayDeque<>();

    @BeforeEach
    void start() throws Exception {
        // start takes an empty argument array and returns the Display; setAccessible lifts the
        // access check for the reflective call
        final Method start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        // the main window is taken as the first shell, so this has to run before any dialog opens
        shell = display.getShells()[0];
        window = MainWindow.of(shell);
        display.timerExec(200, new Runnable() { // presses the answers' buttons, else notes and closes the dialogs
            public void run() {
                for (Shell each : display.getShells()) {
                    // a dialog is any shell with a parent; with answers pending it is searched for
                    // the matching button, and if none matches it stays open until a later tick
                    if (each.getParent() != null && !answers.isEmpty()) {
                        press(each);
                    }
                    else if (each.getParent() != null && !each.isDisposed()) {
                        dialogs.add(each.getText() + ": " + text(each));
                        each.dispose();
                    }
                }
                // the chain of timers ends once the main shell is disposed, as close does
                if (!shell.isDisposed()) {
                    display.timerExec(200, this);
                }
            }
        });
    }

    @AfterEach
    void close() {
        // the property set by the LFS test is cleared and PropBase reset, so the next test starts
        // from the default properties
        System.clearProperty("status.evaluateLfsLockableState");
        com.miratra.core.prop.PropBase.resetAll();
        // disposing every shell, the main one too, also stops the dialog timer
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void filesViewShowsTheStatesOfGitStatusAndTheListTheNestedRepositories() throws Exception {
        System.setProperty("status.evaluateLfsLockableState", "true");
        // reset after setting the property, so that the lockable-state evaluation used at the end
        // of this test sees it
        com.miratra.core.prop.PropBase.resetAll();
        final Path repo = GitTestRepos.repository(tmp.resolve("r"));
        Files.writeString(repo.resolve("f.txt"), "content of f\n");
        Files.writeString(repo.resolve(".gitignore"), "*.log\n");
        Files.writeString(repo.resolve(".gitattributes"), "*.bin lockable\n");
        Files.writeString(repo.resolve("l.bin"), "binary\n");
        Files.createDirectories(repo.resolve("d1"));
        Files.writeString(repo.resolve("d1/h.txt"), "1\n2\n3\n4\n5\n6\n");
        git(repo, "add", ".");
        git(repo, "commit", "-qm", "2");
        git(repo, "commit", "-q", "--allow-empty", "-m", "3");
        // a replace ref in the repository; the Refresh checks are expected to warn of it further
        // down
        git(repo, "replace", "HEAD", "HEAD~1");
        GitTestRepos.repository(repo.resolve("inner"));
        GitTestRepos.repository(tmp.resolve("sub"));
        // git refuses file-protocol clones for submodules by default, and the config override lets
        // this local ../sub be added
        git(repo, "-c", "protocol.file.allow=always", "submodule", "add", "-q", "../sub", "subm");
        Files.writeString(repo.resolve("n.txt"), "new\n");
        git(repo, "add", "n.txt");
        // n.txt is staged and then changed again, so its status is AM: added in the index,
        // modified in the work tree
        Files.writeString(repo.resolve("n.txt"), "new, modified\n");
        // a plain file move, not git mv, so the rename exists only on disk
        Files.move(repo.resolve("f.txt"), repo.resolve("g.txt"));
        Files.move(repo.resolve("d1/h.txt"), Files.createDirectories(repo.resolve("d2")).resolve("h.txt")); // same name, other folder, edited
        Files.writeString(repo.resolve("d2/h.txt"), "7\n", StandardOpenOption.APPEND);
        Files.writeString(repo.resolve("x.log"), "ignored\n");
        Files.writeString(repo.resolve("u.txt"), "untracked\n");
        // a .git folder with nothing in it, which must neither be listed nor open
        Files.createDirectories(repo.resolve("fake/.git"));
        window.openRepository(repo);
        // G3.4: the nested repository and the submodule under their repository, not a folder with an empty .git, which doesn't open
        waitFor(() -> rows("Repository").containsAll(List.of("    inner", "    subm")));
        assertFalse(rows("Repository").contains("    fake"));
        assertFalse(window.openRepository(repo.resolve("fake")));
        // G3.7, G3.8: an added file is no untracked one, AM is modified, the submodule and the nested repository are listed, a disk rename shows
        waitFor(() -> rows("Name").containsAll(List.of("g.txt (from f.txt) [renamed]", "h.txt (from d1/h.txt) [renamed]")));
        final List<String> names = rows("Name");
        assertTrue(names.containsAll(List.of("n.txt [added]", "subm [added]", "inner [untracked]")), names.toString());
        assertFalse(String.join("\n", names).contains("gitmodules [untracked]"), names.toString());
        final Table lower = table("Renamed From");
        // the index of the Modified column in the lower table, looked up by its header
        final int modified = Arrays.asList(lower.getColumns()).indexOf(Arrays.stream(lower.getColumns()).filter(c -> c.getText().equals("Modified")).findFirst().get());
        // n.txt (AM) shows a non-empty Modified cell in the lower table
        assertTrue(Arrays.stream(lower.getItems()).anyMatch(i -> i.getText(0).equals("n.txt") && !i.getText(modified).isEmpty()));
        // G3.11: the repository checks of Refresh warn of git-replace
        GitTestRepos.repository(repo.resolve("later")); // G3.4: a nested repository made since the opening shows on Refresh
        git(repo, "checkout", "-q", "-b", "topic"); // the state label over the Files tables follows on Refresh
        run("Refresh");
        waitFor(() -> dialogs.stream().anyMatch(d -> d.contains("git-replace")));
        waitFor(() -> rows("Repository").contains("    later"));
        // the toolbar's state label begins with the branch name and a comma
        waitFor(() -> ActionRegistryTest.find(shell, ToolBar.class, b -> Arrays.stream(b.getItems()).anyMatch(i -> i.getText().startsWith("topic,"))) != null);
        // G3.16: View > show.ignored and show.unchanged list those files in the lower table
        assertFalse(lowerPaths().contains("x.log") || lowerPaths().contains("a.txt"));
        // setSelection comes before the event because notifyListeners does not toggle a check item
        // itself, so it stands in for a click
        for (String option : List.of("show.ignored", "show.unchanged", "-show.ignored", "-show.untracked")) { // "-": off again
            final MenuItem item = menuItem(option.replace("-", ""));
            item.setSelection(!option.startsWith("-"));
            item.notifyListeners(SWT.Selection, new Event());
            // the wait is placed after show.unchanged, while ignored and unchanged are both on;
            // the rest of the options just keep toggling
            if (option.equals("show.unchanged")) {
                waitFor(() -> lowerPaths().containsAll(List.of("x.log", "a.txt", "u.txt")) && rows("Name").containsAll(List.of("x.log [ignored]", "u.txt [untracked]")));
            }
        }
        // with show.ignored and show.untracked off again, unchanged a.txt stays while x.log and
        // u.txt leave the Name rows
        waitFor(() -> lowerPaths().contains("a.txt") && rows("Name").stream().noneMatch(r -> r.startsWith("x.log") || r.startsWith("u.txt")));
        // G9.22: the lockable LFS file, unchanged, shows its lock state
        final int lfs = lower.getColumnCount() - 1;
        waitFor(() -> Arrays.stream(lower.getItems()).anyMatch(i -> i.getText(0).equals("l.bin") && i.getText(lfs).equals("lockable")));
        // G3.4: the nested repository opened from the list is not listed again; its row is selected
        window.openRepository(repo.resolve("inner"));
        // opening the nested repository by itself doesn't add a second row for it
        assertEquals(1, rows("Repository").stream().filter(r -> r.endsWith("inner")).count());
        assertEquals(List.of(repo.resolve("inner")), window.getSelectedRepositories());
    }

    @Test
    void diffPaneFollowsTheFilesAndTheRepositoryJobsRun() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("r"));
        GitTestRepos.repository(tmp.resolve("sub"));
        git(repo, "-c", "protocol.file.allow=always", "submodule", "add", "-q", "../sub", "subm");
        git(repo, "commit", "-qm", "sub");
        git(repo, "branch", "a-wt");
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        Files.writeString(repo.resolve("b.txt"), "new\n");
        window.openRepository(repo);
        waitFor(() -> lowerPaths().containsAll(List.of("a.txt", "b.txt")));
        // G3.17, G5.11: a file selected in the lower table: Next Change goes on to the next file; Rename/Move applies to it
        final Table lower = table("Renamed From");
        // setSelection fires no Selection event in SWT, so the event is sent by hand for the view
        // to react
        lower.setSelection(0);
        lower.notifyListeners(SWT.Selection, new Event());
        run("Next Change");
        final List<Table> named = new ArrayList<>();
        find(shell, "Name", named);
        // named holds every table with a Name column except the lower one
        named.remove(lower);
        waitFor(() -> named.stream().anyMatch(t -> t.getSelectionCount() == 1 && cells(t.getSelection()[0]).contains("b.txt")));
        // G3.9: the refresh of a change on disk keeps b.txt selected; once b.txt is gone, the diff pane follows the empty selection
        waitFor(() -> text(shell).contains("Changes of b.txt"));
        // an untracked file written on disk makes the window refresh without a Refresh command
        Files.writeString(repo.resolve("c.txt"), "new\n");
        waitFor(() -> lowerPaths().contains("c.txt"));
        assertTrue(named.stream().anyMatch(t -> t.getSelectionCount() == 1 && cells(t.getSelection()[0]).contains("b.txt")));
        Files.delete(repo.resolve("b.txt"));
        waitFor(() -> !lowerPaths().contains("b.txt") && !text(shell).contains("Changes of b.txt"));
        // Rename/Move is only checked as enabled, with a lower-table file selected and the other
        // tables cleared
        lower.setSelection(0);
        lower.notifyListeners(SWT.Selection, new Event());
        named.forEach(Table::deselectAll);
        run("Rename/Move");
        // G9.18, G9.14: Pack Refs, Set Submodule Active
        run("Pack Refs");
        waitFor(() -> Files.exists(repo.resolve(".git/packed-refs")));
        // queued before the action, so the timer presses Set in its dialog instead of closing it
        answers.add("Set");
        run("Set Submodule Active");
        // config returns "" while the key is missing, which keeps waitFor polling
        waitFor(() -> config(repo, "submodule.subm.active").equals("true"));
        // G9.9: a worktree added, then deleted on disk and pruned, leaves the list
        answers.add("Add");
        run("Add Worktree");
        // the worktree is created beside r, at r-a-wt, and is listed as a repository
        waitFor(() -> rows("Repository").stream().anyMatch(r -> r.contains("r-a-wt")));
        window.openRepository(repo);
        try (var files = Files.walk(tmp.resolve("r-a-wt"))) {
            // reverse order deletes each file before its folder, since a folder must be empty to
            // be deleted
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        answers.add("Prune Worktrees");
        run("Prune Worktrees");
        waitFor(() -> rows("Repository").stream().noneMatch(r -> r.contains("r-a-wt")));
        // G9.10: so does one removed with Remove Worktree
        answers.add("Add");
        run("Add Worktree");
        waitFor(() -> rows("Repository").stream().anyMatch(r -> r.contains("r-a-wt")));
        answers.add("Remove");
        run("Remove Worktree");
        waitFor(() -> rows("Repository").stream().noneMatch(r -> r.contains("r-a-wt")));
    }

    // the paths in the lower table (RepositoryChanges')
    List<String> lowerPaths() {
        // a path in the lower table is the text of column 0
        return Arrays.stream(table("Renamed From").getItems()).map(i -> i.getText(0)).toList();
    }

    /**
     * every cell followed by '|', so a contains check matches any column
     */
    static String cells(TableItem item) {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < item.getParent().getColumnCount(); i++) {
            text.append(item.getText(i)).append('|');
        }
        return text.toString();
    }

    /**
     * any failure of the git call, such as an unset key, yields ""
     */
    static String config(Path repo, String key) {
        try {
            return git(repo, "config", key);
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * the first table, in depth-first order, with a column headed so; found.get(0) throws if there
     * is none
     */
    Table table(String column) {
        final List<Table> found = new ArrayList<>();
        find(shell, column, found);
        return found.get(0);
    }

    /**
     * a Table is itself a Composite, so a table without the column is still searched through its
     * children
     */
    static void find(Control control, String column, List<Table> found) {
        if (control instanceof Table table && Arrays.stream(table.getColumns()).anyMatch(c -> c.getText().equals(column))) {
            found.add(table);
        }
        else if (control instanceof Composite composite) {
            Arrays.stream(composite.getChildren()).forEach(child -> find(child, column, found));
        }
    }

    // the menu item's action, enabled as its menu opens
    void run(String text) {
        final MenuItem item = menuItem(text);
        // the Show event runs the menu's show listeners, which set the item's enablement before it
        // is checked
        item.getParent().notifyListeners(SWT.Show, new Event());
        assertTrue(item.isEnabled(), text);
        item.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * depth-first search for a button whose label, '&' removed, equals the head of answers; stops
     * as soon as the queue is empty or the control is disposed
     */
    void press(Control c) {
        if (c.isDisposed() || answers.isEmpty()) return;
        if (c instanceof Button button && button.getText().replace("&", "").equals(answers.peek())) {
            answers.pop();
            button.notifyListeners(SWT.Selection, new Event());
        }
        else if (c instanceof Composite composite) {
            Arrays.stream(composite.getChildren()).forEach(this::press);
        }
    }

    // the rows' texts in the column named so, of all tables of the window
    List<String> rows(String column) {
        final List<String> rows = new ArrayList<>();
        collect(shell, column, rows);
        return rows;
    }

    /**
     * for "Modified" the entry is the last column's text when the Modified cell is non-empty, else
     * ""; for any other column it is the cell itself
     */
    static void collect(Control control, String column, List<String> rows) {
        if (control instanceof Table table) {
            for (int i = 0; i < table.getColumnCount(); i++) {
                if (table.getColumn(i).getText().equals(column)) {
                    for (TableItem item : table.getItems()) {
                        rows.add(column.equals("Modified") ? (item.getText(i).isEmpty() ? "" : item.getText(table.getColumnCount() - 1)) : item.getText(i));
                    }
                }
            }
        }
        else if (control instanceof Composite composite) {
            Arrays.stream(composite.getChildren()).forEach(child -> collect(child, column, rows));
        }
    }

    /**
     * texts of all labels in child order, each followed by a space; controls that are neither
     * labels nor composites add nothing
     */
    static String text(Control control) {
        if (control instanceof org.eclipse.swt.widgets.Label label) {
            return label.getText() + " ";
        }
        return control instanceof Composite composite
                ? Arrays.stream(composite.getChildren()).map(StatusJobsTest::text).reduce("", String::concat) : "";
    }

    /**
     * only the items of the menu bar's direct submenus are searched, and the first whose label
     * starts with text wins
     */
    MenuItem menuItem(String text) {
        for (MenuItem top : shell.getMenuBar().getItems()) {
            for (MenuItem item : top.getMenu().getItems()) {
                if (item.getText().replace("&", "").startsWith(text)) {
                    return item;
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    void waitFor(BooleanSupplier condition) throws Exception {
        // the deadline is checked only after a failed condition, so a condition true at once never
        // times out
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            assertTrue(System.currentTimeMillis() < end, "timed out; dialogs " + dialogs);
            // sleeps 10 ms only when no event was waiting, so queued UI work is dispatched without
            // delay
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }
}
