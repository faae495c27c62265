/*
 * Exercises the Log window's commit and file menus, display options, sidebar groups and error
 * messages. The Git repository has a side branch with commits s1 and s2 and a main commit m1. Each
 * test opens the Log from the Window menu, picks rows by message text and fires menus through
 * menu(). Results are checked in the repository with git or in the widgets. Dialogs that run their
 * own event loop are driven by display.timerExec runnables, and waitFor pumps the display until a
 * condition holds. LogJobs2Test reuses the static helpers all, button, item and menu.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.*;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// the Log window's jobs as Window > Log opens it (issue 26)
class LogJobsTest {
    @TempDir
    Path tmp;
    Display display;
    Shell main;
    Path repo;
    Table commits;

    @BeforeEach
    void start() throws Exception {
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        main = Arrays.stream(display.getShells()).filter(s -> MainWindow.of(s) != null).findFirst().orElseThrow();
        repo = GitTestRepos.repository(tmp.resolve("r"));
        // side gets s1 and s2 on top of the starting history, then main gets m1, so the branches
        // diverge by two commits and one.
        git(repo, "checkout", "-q", "-b", "side");
        commit("s1");
        commit("s2");
        git(repo, "checkout", "-q", "main");
        commit("m1");
        assertTrue(MainWindow.of(main).openRepository(repo));
    }

    @AfterEach
    void close() {
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void commitMenuFlagsSeveralChecksOutBranchesAndCommitsPicksOldestFirstAndRewritesHistory() throws Exception {
        // Four rows, with s1, s2 and m1 among them.
        openLog(main, 4);
        select(row("s1"));
        // The second table in control order holds the selected commit's files; s1 changes only
        // s1.txt.
        Table files = (Table) all(commits.getShell()).stream().filter(c -> c instanceof Table).toList().get(1);
        waitFor(() -> files.getItemCount() == 1);
        files.setSelection(0);
        // The clipboard must then hold the path as the file row names it, s1.txt.
        menu(files.getMenu(), "Copy File Path");
        assertEquals("s1.txt", new Clipboard(display).getContents(TextTransfer.getInstance()));
        // Opens a blame window titled after the selected file.
        menu(files.getMenu(), "Investigate in DeepGit");
        waitFor(() -> Arrays.stream(display.getShells()).anyMatch(s -> s.getText().equals("Blame - s1.txt")));
        select(row("s1"), row("s2"));
        menu(commits.getMenu(), "Flag Commit");
        // Each selected commit's full id becomes one value of the multi-valued config key
        // norterex.flagged; comparing sets ignores their order. side~ and side are s1 and s2.
        assertEquals(Set.of(git(repo, "rev-parse", "side~", "side").split("\n")), Set.of(git(repo, "config", "--get-all", "norterex.flagged").split("\n")));
        // The picks land oldest first whatever order the rows are selected in, as the log check
        // below expects s2 above s1.
        select(row("s2"), row("s1")); // newest first, as the Log lists them
        menu(commits.getMenu(), "Cherry-Pick");
        waitFor(() -> git(repo, "log", "-3", "--format=%s").equals("s2\ns1\nm1"));
        // The two picked commits add two rows to main, making six.
        refresh(6);
        select(row("[side]"));
        menu(commits.getMenu(), "Check Out");
        waitFor(() -> git(repo, "rev-parse", "--abbrev-ref", "HEAD").equals("side"));
        refresh(6);
        String plain = git(repo, "rev-parse", "side~"); // a commit without a branch
        // The SHA column holds seven-character ids, so the row is found by the id's prefix.
        select(column(4).indexOf(plain.substring(0, 7)));
        menu(commits.getMenu(), "Check Out");
        // Checking out a commit that no branch points at detaches HEAD, and for a detached HEAD
        // rev-parse --abbrev-ref prints HEAD.
        waitFor(() -> git(repo, "rev-parse", "HEAD").equals(plain) && git(repo, "rev-parse", "--abbrev-ref", "HEAD").equals("HEAD"));

        git(repo, "checkout", "-q", "main");
        refresh(6);
        select(row("[main]") + 2);
        // A one-element array, because the runnable below writes the result and locals used in
        // inner classes must be effectively final.
        String[] enabled = {null};
        display.timerExec(500, new Runnable() { // the dialog's own loop runs this
            public void run() {
                // Retried every 200 ms until a shell with a Move Up button exists; after the
                // dialog is handled the runnable schedules nothing more.
                Shell dialog = dialog("Move Up");
                if (dialog == null) {
                    display.timerExec(200, this);
                    return;
                }
                Table todo = (Table) all(dialog).stream().filter(c -> c instanceof Table).findFirst().orElseThrow();
                todo.setSelection(1);
                todo.notifyListeners(SWT.Selection, new Event());
                enabled[0] = button(dialog, "Move Up").isEnabled() + " " + button(dialog, "Remove").isEnabled();
                // Disposing the dialog ends its loop, so the menu call below can return.
                dialog.dispose();
            }
        });
        menu(commits.getMenu(), "Rewrite History...");
        waitFor(() -> enabled[0] != null);
        assertEquals("true true", enabled[0]);

        Path clone = tmp.resolve("c"); // the merge made there: HEAD stays put while the window refreshes
        // In the clone, t starts two commits below side, at the commit side grew from, and gets
        // t1. side then merges t, so the merge's first parent is s2 and its second is t1. The
        // fetch brings that merge into repo as branch mg.
        git(tmp, "clone", "-q", "-b", "side", repo.toString(), "c");
        git(clone, "checkout", "-q", "-b", "t", "HEAD~2");
        Files.writeString(clone.resolve("t1.txt"), "t1\n");
        git(clone, "add", ".");
        git(clone, "commit", "-q", "-m", "t1");
        git(clone, "checkout", "-q", "side");
        git(clone, "merge", "-q", "--no-ff", "-m", "merge t", "t");
        git(repo, "fetch", "-q", clone.toString(), "side:mg");
        // t1 and the merge add two rows, making eight.
        refresh(8);
        select(row("merge t"));
        menu(commits.getMenu(), "Cherry-Pick"); // a merge: against its first parent, as Revert does
        // Picking the merge against its first parent brings t1's file into main.
        waitFor(() -> git(repo, "log", "-1", "--format=%s").equals("merge t") && Files.exists(repo.resolve("t1.txt")));
        waitFor(() -> commits.getItemCount() == 9); // the Log shows the picked commit without a Refresh
    }

    @Test
    void gitSvnCommitShowsItsRevisionAndMessageAndDisplayChangesRedraw() throws Exception {
        // The second -m adds a git-svn-id trailer; its @9 is the revision the Log shows.
        git(repo, "commit", "-q", "--allow-empty", "-m", "from svn", "-m", "git-svn-id: https://svn.example.org/repo/trunk@9 0b1c2d3e-1111-2222-3333-444455556666");
        openLog(main, 5);
        select(row("from svn"));
        // The message link shows the text without the trailer, and column 5 holds the revision
        // taken from it.
        Link message = (Link) all(commits.getShell()).stream().filter(c -> c instanceof Link).findFirst().orElseThrow();
        assertEquals("from svn", message.getText());
        assertEquals("9", commits.getItem(row("from svn")).getText(5));
        Menu log = commits.getShell().getMenuBar().getItem(0).getMenu();
        // Show lets the menu bring its items up to date before they are looked up.
        log.notifyListeners(SWT.Show, new Event());
        // This local shadows the display field for the rest of the method; waitFor still reads the
        // field.
        Menu display = item(log, "&Display").getMenu();
        boolean shown = commits.getColumn(4).getWidth() > 0; // hidden by default
        menu(item(display, "Columns").getMenu(), "SHA");
        // Choosing SHA flips the column between hidden at width zero and shown.
        assertNotEquals(shown, commits.getColumn(4).getWidth() > 0);
        menu(item(display, "Author").getMenu(), "Author with Full Name and Email");
        assertEquals("Test <test@example.com>", commits.getItem(row("from svn")).getText(2));
        Text filter = (Text) all(commits.getShell()).stream().filter(c -> c instanceof Text).findFirst().orElseThrow();
        // r9 matches the revision and no message text, so only the svn commit remains.
        filter.setText("r9");
        filter.notifyListeners(SWT.DefaultSelection, new Event());
        waitFor(() -> column(1).equals(List.of("[main] from svn")));
        filter.setText("");
        filter.notifyListeners(SWT.DefaultSelection, new Event());
        // An empty filter brings back all five rows.
        waitFor(() -> commits.getItemCount() == 5);
        Menu view = Arrays.stream(main.getMenuBar().getItems()).filter(i -> i.getText().equals("&View")).findFirst().orElseThrow().getMenu();
        // With this setting the Working Tree row is listed even when nothing changed, hence one
        // more row.
        menu(view, "Always Show Working Tree and Index");
        refresh(6);
        assertEquals("Working Tree (clean)", column(1).get(0), "shown permanently");
        menu(view, "Always Show Working Tree and Index"); // back to on demand
        // x starts at main~2 and adds m1.txt with other content than main's m1 commit, so merging
        // x into main conflicts and the git call throws.
        git(repo, "checkout", "-q", "-b", "x", "main~2");
        Files.writeString(repo.resolve("m1.txt"), "other\n");
        git(repo, "add", ".");
        git(repo, "commit", "-q", "-m", "x1");
        git(repo, "checkout", "-q", "main");
        assertThrows(Exception.class, () -> git(repo, "merge", "x"));
        // x1 and a Working Tree row for the conflicted file make seven; the row names the commit
        // being merged, the tip of x.
        refresh(7);
        assertEquals("Working Tree (1 changed), Merging " + git(repo, "rev-parse", "x"), column(1).get(row("Working Tree")));
    }

    @Test
    void exportPatchOfOneCommitAndGitFlowFinishFetchesAndStashes() throws Exception {
        MainWindow window = MainWindow.of(main);
        // Exports s1, the commit at side~, into directory p through the window's Git context.
        window.getGitContext().run(ExportPatchFactory.export(new RepoKey(repo), List.of(new CommitId(git(repo, "rev-parse", "side~"))), tmp.resolve("p")),
                                   new ActionLabel("Export Patch"));
        waitFor(() -> Files.exists(tmp.resolve("p/0001-s1.patch")));
        // The pause gives a second patch file time to appear before the count requires exactly
        // one.
        Thread.sleep(300);
        try (var files = Files.list(tmp.resolve("p"))) {
            assertEquals(1, files.count());
        }

        // A bare clone serves as origin, so finishing the feature has a remote to fetch from.
        git(tmp, "clone", "-q", "--bare", repo.toString(), "remote.git");
        git(repo, "remote", "add", "origin", tmp.resolve("remote.git").toUri().toString());
        // These settings set the repository up for git flow, with main as master, develop as
        // develop and feature/ as the feature prefix.
        git(repo, "config", "gitflow.branch.master", "main");
        git(repo, "config", "gitflow.branch.develop", "develop");
        git(repo, "config", "gitflow.prefix.feature", "feature/");
        git(repo, "branch", "develop");
        git(repo, "checkout", "-q", "-b", "feature/f1");
        Files.writeString(repo.resolve("a.txt"), "feature\n");
        git(repo, "commit", "-q", "-am", "f1");
        Files.writeString(repo.resolve("a.txt"), "feature\nlocal\n"); // in the way of checking out develop
        openLog(main, 6);
        Tree refs = (Tree) all(commits.getShell()).stream().filter(c -> c instanceof Tree).findFirst().orElseThrow();
        // With a feature prefix set, the sidebar adds a Features group after the usual three.
        assertEquals("[Local Branches, Remote Branches, Tags, Features]", Arrays.stream(refs.getItems()).map(org.eclipse.swt.widgets.TreeItem::getText).toList().toString());
        // Auto-stash lets the finish put the local change to a.txt aside and bring it back
        // afterwards.
        new StashSettings(new SettingsStore(window.getStore())).setAutoStash(true);
        window.getRefresher().refreshAll();
        Menu branch = Arrays.stream(main.getMenuBar().getItems()).filter(i -> i.getText().equals("&Branch")).findFirst().orElseThrow().getMenu();
        // The refresh runs in the background, so the Branch and Flow menus are shown again on
        // every poll until Finish Feature is enabled.
        waitFor(() -> {
            branch.notifyListeners(SWT.Show, new Event());
            Menu flow = Arrays.stream(branch.getItems()).filter(i -> i.getText().contains("Flow")).findFirst().orElseThrow().getMenu();
            flow.notifyListeners(SWT.Show, new Event());
            return item(flow, "Finish Feature").isEnabled();
        });
        Menu flow = Arrays.stream(branch.getItems()).filter(i -> i.getText().contains("Flow")).findFirst().orElseThrow().getMenu();
        menu(flow, "Finish Feature");
        // The finish is done when no feature branch is left and a.txt again holds the local
        // change.
        waitFor(() -> git(repo, "branch", "--list", "feature/*").isEmpty() && Files.readString(repo.resolve("a.txt")).equals("feature\nlocal\n"));
        // Finishing leaves HEAD on develop.
        assertEquals("develop", git(repo, "rev-parse", "--abbrev-ref", "HEAD"));
        assertEquals(git(repo, "rev-parse", "main"), git(repo, "rev-parse", "origin/main"), "fetched");
    }

    @Test
    void windowLogAndShowInLogOpenTheWindowsOwnRepository() throws Exception {
        // A second repository in o, opened below in a second main window.
        Path other = GitTestRepos.repository(tmp.resolve("o"));
        openLog(main, 4);
        Shell second = WindowOpener.open(MainWindow.of(main).getUiContext(), Category.main);
        assertTrue(MainWindow.of(second).openRepository(other));
        Arrays.stream(second.getMenuBar().getItems()).filter(i -> i.getText().equals("&Window")).findFirst().orElseThrow().getMenu().getItems()[2]
              .notifyListeners(SWT.Selection, new Event());
        // The second window's Window > Log must open a Log on o, not on the first window's
        // repository.
        waitFor(() -> Arrays.stream(display.getShells()).anyMatch(s -> LogWindow.of(s) != null && LogWindow.of(s).getRepository().getPath().equals(other)));
        // Closes every Log but the first test Log, so the next wait can only see a newly opened
        // one.
        Arrays.stream(display.getShells()).filter(s -> LogWindow.of(s) != null && s != commits.getShell()).forEach(Shell::dispose);
        // The second window's default revision action opens a Log on o as well.
        new RevisionHandler(MainWindow.of(second)).applyDefault((SelectionModel) MainWindow.of(second).getContext());
        waitFor(() -> Arrays.stream(display.getShells()).anyMatch(s -> LogWindow.of(s) != null && LogWindow.of(s).getRepository().getPath().equals(other)));

        Arrays.stream(display.getShells()).filter(s -> LogWindow.of(s) != null && s != commits.getShell()).forEach(Shell::dispose);
        Files.move(other, tmp.resolve("moved")); // moved away: LogTask2 says so instead of an empty Log
        List<String> said = new ArrayList<>();
        display.timerExec(300, new Runnable() { // the message's own loop runs this
            public void run() {
                // Looks for a shell whose labels mention the repository root, collects all its
                // label texts and closes it; polls every 100 ms until found.
                Arrays.stream(display.getShells()).filter(s -> all(s).stream().anyMatch(c -> c instanceof org.eclipse.swt.widgets.Label l && l.getText().contains("repository root"))).forEach(s -> {
                    all(s).stream().filter(c -> c instanceof org.eclipse.swt.widgets.Label).forEach(c -> said.add(((org.eclipse.swt.widgets.Label) c).getText()));
                    s.close();
                });
                display.timerExec(said.isEmpty() ? 100 : -1, this);
            }
        });
        Arrays.stream(second.getMenuBar().getItems()).filter(i -> i.getText().equals("&Window")).findFirst().orElseThrow().getMenu().getItems()[2]
              .notifyListeners(SWT.Selection, new Event());
        waitFor(() -> !said.isEmpty());
        assertTrue(String.join("", said).startsWith("Could not find the repository root."), said::toString);
        assertEquals(1, Arrays.stream(display.getShells()).filter(s -> LogWindow.of(s) != null).count(), "no empty Log window");
    }

    void commit(String message) throws Exception {
        Files.writeString(repo.resolve(message + ".txt"), message + "\n");
        git(repo, "add", ".");
        git(repo, "commit", "-q", "-m", message);
    }

    /**
     * Like openLog in LogJobs2Test, but it does not wait for message text; refresh does.
     */
    void openLog(Shell window, int rows) throws Exception {
        Arrays.stream(window.getMenuBar().getItems()).filter(i -> i.getText().equals("&Window")).findFirst().orElseThrow().getMenu().getItems()[2]
              .notifyListeners(SWT.Selection, new Event());
        Shell log = Arrays.stream(display.getShells()).filter(s -> LogWindow.of(s) != null).findFirst().orElseThrow();
        commits = (Table) all(log).stream().filter(c -> c instanceof Table).findFirst().orElseThrow();
        Tree refs = (Tree) all(log).stream().filter(c -> c instanceof Tree).findFirst().orElseThrow();
        waitFor(() -> commits.getItemCount() == rows && refs.getItemCount() > 0);
    }

    /**
     * Runs Log > Refresh and waits for exactly rows rows, all with message text. It then sleeps
     * 200 ms and drains the event queue, so queued updates land before the next selection.
     */
    void refresh(int rows) throws Exception {
        commits.getShell().getMenuBar().getItem(0).getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
        waitFor(() -> commits.getItemCount() == rows && !column(1).contains(""));
        Thread.sleep(200);
        while (display.readAndDispatch()) ;
    }

    /**
     * Returns the shell holding a button with this text, or null while there is none, so a timer
     * can keep polling.
     */
    Shell dialog(String button) {
        return Arrays.stream(display.getShells()).filter(s -> all(s).stream().anyMatch(c -> c instanceof Button b && b.getText().equals(button))).findFirst().orElse(null);
    }

    static Button button(Shell shell, String text) {
        return (Button) all(shell).stream().filter(c -> c instanceof Button b && b.getText().equals(text)).findFirst().orElseThrow();
    }

    /**
     * Lists all descendants depth first, each parent before its children, so an index into the
     * result follows that order.
     */
    static List<Control> all(Composite parent) {
        List<Control> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            found.add(child);
            if (child instanceof Composite composite) found.addAll(all(composite));
        }
        return found;
    }

    /**
     * Fails with the texts of the entries present, which shows a wrong label or mnemonic at once.
     */
    static MenuItem item(Menu menu, String text) {
        return Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text)).findFirst()
                     .orElseThrow(() -> new AssertionError(text + " not in " + Arrays.stream(menu.getItems()).map(MenuItem::getText).toList()));
    }

    /**
     * Sends Show first so the menu sets its enabled states. The item must be enabled before it is
     * selected, which is where a click would fail.
     */
    static void menu(Menu menu, String text) {
        menu.notifyListeners(SWT.Show, new Event());
        MenuItem item = item(menu, text);
        assertTrue(item.isEnabled(), text);
        item.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * The first row whose message contains the text; orElseThrow fails when none does.
     */
    int row(String message) {
        return column(1).indexOf(column(1).stream().filter(t -> t.contains(message)).findFirst().orElseThrow());
    }

    List<String> column(int index) {
        return Arrays.stream(commits.getItems()).map(i -> i.getText(index)).toList();
    }

    /**
     * deselectAll first, so the selection is exactly these rows and not added to an earlier one.
     */
    void select(int... indices) {
        commits.deselectAll();
        commits.select(indices);
        commits.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Polls condition for up to 15 seconds, dispatching events between checks.
     */
    void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }
}
