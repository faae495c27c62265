/*
 * Checks the Log window on a repository with a rename on branch side, a commit add_c tagged v1 on
 * main and a no-fast-forward merge of side into main. It also has a branch extra with one empty
 * commit after v1. Setup opens the Log and collects the Log shell's controls into controls in
 * depth-first order, so find picks widgets by type and position. A test that opens another window
 * clears and refills that list and resets commits. Rows are picked by message text, selection goes
 * through Selection events, and waitFor pumps the display while loads finish.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// Window > Log on a repository with a merge
class LogWindowTest {
    @TempDir
    Path tmp;
    Display display;
    Shell main;
    Path repo;
    /**
     * Filled by collect in depth-first order; find indexes into it by type.
     */
    List<Control> controls = new ArrayList<>();
    Table commits;

    @BeforeEach
    void open() throws Exception {
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        // The first shell is taken to be the main window.
        main = display.getShells()[0];
        repo = GitTestRepos.repository(tmp.resolve("r"));
        Files.writeString(repo.resolve("c.txt"), "c\n");
        // Each command is split on single spaces, so no argument may contain one; the messages
        // here have none. extra starts at HEAD~1 of the merge, its first parent add_c.
        for (String command : new String[]{"checkout -q -b side", "mv a.txt b.txt", "commit -q -m rename_on_side", "checkout -q main", "add c.txt",
                                           "commit -q -m add_c", "tag v1", "merge -q --no-ff -m merge_side side", "checkout -q -b extra HEAD~1"}) {
            git(repo, command.split(" "));
        }
        // The message refers to v1 by its short id after #, which the Log shows as a link.
        git(repo, "commit", "-q", "--allow-empty", "-m", "extra work after #" + git(repo, "rev-parse", "--short", "v1"));
        git(repo, "checkout", "-q", "main");
        assertTrue(MainWindow.of(main).openRepository(repo));
        Arrays.stream(main.getMenuBar().getItems()).filter(i -> i.getText().equals("&Window")).findFirst().orElseThrow().getMenu().getItems()[2]
              .notifyListeners(SWT.Selection, new Event());
        collect(Arrays.stream(display.getShells()).filter(s -> LogWindow.of(s) != null).findFirst().orElseThrow());
        commits = find(Table.class, 0);
        // Five commits, with rename_on_side, add_c, the merge and extra's commit among them.
        waitFor(() -> commits.getItemCount() == 5 && find(Tree.class, 0).getItemCount() > 0);
    }

    @AfterEach
    void close() {
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void rowsFollowTopoOrderWithRefsACommitListsItsFilesAndLinksSelectCommits() throws Exception {
        // Rows follow git's topological order over all refs, compared by the short ids in column
        // 4.
        assertEquals(List.of(git(repo, "log", "--topo-order", "--all", "--format=%h").split("\n")), column(4));
        // Ref names prefix the message in brackets: main on the merge and the v1 tag on add_c.
        assertTrue(column(1).get(row("merge_side")).startsWith("[main] ") && column(1).get(row("add_c")).contains("[v1]"));
        assertEquals("\u2502 \u25CF", commits.getItem(row("rename_on_side")).getText(0), "the merged branch in a lane of its own");
        select(row("rename_on_side"));
        // The single line is a rename, such as R with its score, a.txt, b.txt once split on tabs.
        // The file row is expected to read R, b.txt, a.txt: status letter, new path, old path.
        String[] diff = git(repo, "diff-tree", "-r", "-M", "--name-status", "--no-commit-id", "side").split("\t"); // one rename
        waitFor(() -> find(Table.class, 1).getItemCount() == 1);
        TableItem file = find(Table.class, 1).getItem(0);
        assertEquals(List.of(diff[0].substring(0, 1), diff[2], diff[1]), List.of(file.getText(0), file.getText(1), file.getText(2)));
        // Row 0 must be the commit whose message holds the # reference to v1, since the link is
        // looked for in the message shown.
        select(0);
        Event link = new Event();
        link.text = "norterex://selectCommit?#" + git(repo, "rev-parse", "--short", "v1");
        assertTrue(find(Link.class, 0).getText().contains("<a href=\"" + link.text + "\">"));
        // The Link's Selection event carries the href in text; following it selects v1's commit,
        // add_c.
        find(Link.class, 0).notifyListeners(SWT.Selection, link);
        assertEquals(row("add_c"), commits.getSelectionIndex());
    }

    @Test
    void filterAndRefTreeChooseTheCommits() throws Exception {
        // _side matches only merge_side and rename_on_side.
        filter("_side", 2);
        assertEquals(List.of("[main] merge_side", "[side] rename_on_side"), column(1));
        filter("", 5);
        Event event = new Event();
        // Unticking extra hides its one commit, leaving the commits reachable from main, side and
        // v1.
        event.item = find(Tree.class, 0).getItem(0).getItem(0); // Local Branches: extra
        event.detail = SWT.CHECK;
        ((TreeItem) event.item).setChecked(false);
        find(Tree.class, 0).notifyListeners(SWT.Selection, event);
        waitFor(() -> commits.getItemCount() == 4);
        assertEquals(List.of(git(repo, "log", "--topo-order", "--format=%h", "main", "side", "v1").split("\n")), column(4));
        commits.getShell().getMenuBar().getItem(0).getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()); // Log > Refresh keeps the tick
        // Refresh rebuilds the tree, so a new item object at this place shows the rebuild is done.
        waitFor(() -> find(Tree.class, 0).getItem(0).getItem(0) != event.item);
        assertFalse(find(Tree.class, 0).getItem(0).getItem(0).getChecked());
    }

    @Test
    void workingTreeRowAfterRefreshAndFlaggedCommits() throws Exception {
        // One unstaged change to c.txt and one staged new file give the combined Working
        // Tree/Index row.
        Files.writeString(repo.resolve("c.txt"), "changed\n");
        Files.writeString(repo.resolve("new.txt"), "new\n");
        git(repo, "add", "new.txt");
        commits.getShell().getMenuBar().getItem(0).getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()); // Log > Refresh
        waitFor(() -> commits.getItemCount() == 6);
        assertEquals("Working Tree/Index (1 changed, 1 staged)", column(1).get(row("Working Tree")));
        assertEquals(row("merge_side") - 1, row("Working Tree"), "right above HEAD");
        // Save As is added by hand; for files of the working tree row it must stay disabled.
        LogWindow.of(commits.getShell()).addFileAction(new SaveFileAsFactory(MainWindow.of(main)));
        waitFor(() -> { // Save As is for a file of a commit (the refresh may still list the rows again)
            if (commits.getSelectionCount() == 0) select(row("Working Tree"));
            return find(Table.class, 1).getItemCount() > 0;
        });
        find(Table.class, 1).setSelection(0);
        find(Table.class, 1).getMenu().notifyListeners(SWT.Show, new Event());
        assertFalse(item(find(Table.class, 1).getMenu(), "Save As...").isEnabled());
        // With the flag action added, it is the first commit menu entry; add_c is v1, so v1's id
        // gets flagged.
        LogWindow.of(commits.getShell()).addAction(new FlagFactory(MainWindow.of(main), true));
        select(row("add_c"));
        commits.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
        assertEquals(git(repo, "rev-parse", "v1"), git(repo, "config", "--get-all", "norterex.flagged"));
        // Flagged rows get a prefix before the message.
        assertTrue(column(1).get(row("add_c")).startsWith("\u2691 "));
    }

    @Test
    void authorFilterFieldsAndCommitterDisplay() throws Exception {
        // A commit by another author on main gives a sixth row.
        git(repo, "commit", "-q", "--allow-empty", "--author=Zed Quill <zq@example.com>", "-m", "by_other");
        Menu log = commits.getShell().getMenuBar().getItem(0).getMenu();
        log.getItem(0).notifyListeners(SWT.Selection, new Event()); // Refresh
        waitFor(() -> commits.getItemCount() == 6);
        // The filter matches the author regardless of case: quill finds the one commit.
        filter("quill", 1);
        assertEquals(List.of(git(repo, "log", "--all", "--author=Quill", "--format=%h")), column(4));
        // The author column holds only the first word of the author's name.
        assertEquals(List.of("Zed"), column(2));
        log.notifyListeners(SWT.Show, new Event());
        item(item(item(log, "&Display").getMenu(), "Columns").getMenu(), "Committer").notifyListeners(SWT.Selection, new Event());
        // The choice is stored under log.git.authorDisplay.
        assertEquals("committer", MainWindow.of(main).getStore().getString("log.git.authorDisplay", null));
        assertEquals(List.of("Test"), column(2));
        MenuItem author = item(item(log, "Filter &Fields").getMenu(), "Author");
        author.setSelection(false);
        // Without Author among the filter fields, quill matches nothing.
        author.notifyListeners(SWT.Selection, new Event());
        waitFor(() -> commits.getItemCount() == 0);
        // Puts the stored display setting back to author.
        MainWindow.of(main).getStore().setString("log.git.authorDisplay", "author");
    }

    @Test
    void goToCommitByAbbreviatedId() throws Exception {
        // The item text includes its accelerator after a tab.
        item(commits.getShell().getMenuBar().getItem(0).getMenu(), "&Go to Commit...\tCtrl+G").notifyListeners(SWT.Selection, new Event());
        Shell ask = Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Go to Commit")).findFirst().orElseThrow();
        // The id field is the dialog's first child.
        Text id = (Text) ask.getChildren()[0];
        id.setText(git(repo, "rev-parse", "--short=5", "side"));
        id.notifyListeners(SWT.DefaultSelection, new Event());
        // A five-character prefix is enough to select side's commit, and the dialog closes itself.
        waitFor(() -> commits.getSelectionIndex() == row("rename_on_side"));
        assertTrue(ask.isDisposed());
    }

    @Test
    void commitOnlyInTheReflogIsRecyclable() throws Exception {
        // lost_one is committed, then dropped by a hard reset, so only the reflog reaches it.
        git(repo, "commit", "-q", "--allow-empty", "-m", "lost_one");
        String lost = git(repo, "rev-parse", "--short=7", "HEAD");
        git(repo, "reset", "-q", "--hard", "HEAD~1");
        commits.getShell().getMenuBar().getItem(0).getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()); // Refresh
        Tree tree = find(Tree.class, 0);
        // A fourth sidebar group appears once the refresh sees the commit.
        waitFor(() -> tree.getItemCount() == 4);
        TreeItem group = tree.getItem(3);
        // The group holds one item named by the seven-character id.
        assertEquals(List.of("Recyclable Commits", lost, 1), List.of(group.getText(), group.getItem(0).getText(), group.getItemCount()));
        Event event = new Event();
        event.item = group;
        event.detail = SWT.CHECK;
        group.setChecked(true);
        tree.notifyListeners(SWT.Selection, event);
        // Ticking the group adds lost_one as a sixth row.
        waitFor(() -> commits.getItemCount() == 6);
        assertEquals("lost_one", column(1).get(column(4).indexOf(lost)));
    }

    @Test
    void showInBranchesViewSelectsTheBranchesThatContainTheCommit() throws Exception {
        select(row("rename_on_side"));
        item(commits.getMenu(), "Show in Branches View").notifyListeners(SWT.Selection, new Event());
        Tree branches = ActionRegistryTest.find(main, Tree.class);
        // main contains rename_on_side through the merge, so both branches get selected; item text
        // is compared up to its first space.
        waitFor(() -> Arrays.stream(branches.getSelection()).map(i -> i.getText().split(" ")[0]).sorted().toList().equals(List.of("main", "side")));
    }

    /**
     * Throws NoSuchElementException when no entry has exactly this text.
     */
    private static MenuItem item(Menu menu, String text) {
        return Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow();
    }

    @Test
    void saveAsWritesTheCommitsVersionAndShowLogListsOnlyTheFilesCommits() throws Exception {
        LogWindow log = LogWindow.of(commits.getShell());
        log.addFileAction(new SaveFileAsFactory(MainWindow.of(main)));
        // The root commit's files: a.txt only.
        select(row("first"));
        Table files = find(Table.class, 1);
        waitFor(() -> files.getItemCount() == 1);
        files.setSelection(0);
        Path saved = tmp.resolve("saved.txt");
        // Expected content is a.txt as in the root commit, with a newline appended to the text the
        // git call returns.
        String expected = git(repo, "show", git(repo, "rev-list", "--max-parents=0", "HEAD") + ":a.txt") + "\n";
        // Runs inside the save dialog's loop: fills the path field, then presses Save After.
        display.timerExec(500, () -> Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Save File As")).forEach(s -> {
            walk(s, c -> ((Combo) c).setText(saved.toString()), c -> c instanceof Combo);
            walk(s, c -> c.notifyListeners(SWT.Selection, new Event()), c -> c instanceof Button b && b.getText().equals("Save After"));
        }));
        files.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
        waitFor(() -> Files.exists(saved) && Files.readString(saved).equals(expected));

        // A Log limited to the selected file opens in a window titled after a.txt.
        new OpenLogFactory(MainWindow.of(main)).create(((LogCommitContext) log.getContext()).withFile((FileChange) files.getItem(0).getData())).run();
        controls.clear();
        collect(Arrays.stream(display.getShells()).filter(s -> s.getText().startsWith("a.txt - ")).findFirst().orElseThrow());
        commits = find(Table.class, 0);
        // a.txt is added in the root commit and renamed away on side, so two commits touch it.
        List<String> history = List.of(git(repo, "log", "--all", "--format=%h", "--", "a.txt").split("\n"));
        assertEquals(2, history.size());
        waitFor(() -> column(4).equals(history));
        // the toolbar's Show Log with no file selected: the repository's Log
        final long logs = Arrays.stream(display.getShells()).filter(s -> s.getText().startsWith(repo.getFileName() + " - Log")).count();
        // Show Log with the main window's context and no file opens one more repository Log.
        new OpenLogFactory(MainWindow.of(main)).create(MainWindow.of(main).getContext()).run();
        assertEquals(logs + 1, Arrays.stream(display.getShells()).filter(s -> s.getText().startsWith(repo.getFileName() + " - Log")).count());
    }

    /**
     * Applies action to each matching control under control. Children of a matching control are
     * not visited, and disposed controls are skipped.
     */
    private static void walk(Control control, java.util.function.Consumer<Control> action, java.util.function.Predicate<Control> which) {
        if (control.isDisposed()) {
            return;
        } else if (which.test(control)) {
            action.accept(control);
        } else if (control instanceof Composite composite) {
            Arrays.stream(composite.getChildren()).forEach(child -> walk(child, action, which));
        }
    }

    /**
     * Types text into the first Text, the filter field, and applies it with DefaultSelection as
     * Enter would.
     */
    private void filter(String text, int rows) throws Exception {
        find(Text.class, 0).setText(text);
        find(Text.class, 0).notifyListeners(SWT.DefaultSelection, new Event());
        waitFor(() -> commits.getItemCount() == rows);
    }

    private int row(String message) {
        return column(1).indexOf(column(1).stream().filter(t -> t.contains(message)).findFirst().orElseThrow());
    }

    private List<String> column(int index) {
        return Arrays.stream(commits.getItems()).map(i -> i.getText(index)).toList();
    }

    private void select(int index) {
        commits.setSelection(index);
        commits.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * index counts only controls of type, in collect's order.
     */
    private <T> T find(Class<T> type, int index) {
        return controls.stream().filter(type::isInstance).map(type::cast).toList().get(index);
    }

    /**
     * Depth first, each parent before its children.
     */
    private void collect(Composite parent) {
        for (Control child : parent.getChildren()) {
            controls.add(child);
            if (child instanceof Composite composite) {
                collect(composite);
            }
        }
    }

    /**
     * Polls condition for up to 15 seconds, dispatching one event per round or sleeping 10 ms when
     * none is waiting.
     */
    void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }
}
