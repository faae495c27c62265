/*
 * Drives the running application's Log window through its widgets, against a Git repository that
 * gets one extra commit, "add d", in setup. The app is started by reflection and the repository is
 * opened in its main window. The Log is opened from the Window menu, and SWT events are sent to
 * its tables, ref tree and menus as a user's clicks would. The Log fills rows and file lists
 * asynchronously, so every check on the UI goes through waitFor, which pumps the display until a
 * condition holds. The journal test opens a second repository in directory h and compares the text
 * its dialog shows.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// more of the Log window's jobs as Window > Log opens it (issue 26)
class LogJobs2Test {
    @TempDir
    Path tmp;
    Display display;
    Shell main;
    Path repo;
    /**
     * Set by openLog to the Log's first table, the commit list; row and select read it.
     */
    Table commits;

    @BeforeEach
    void start() throws Exception {
        // start is not public, so it is opened by reflection; invoked on a null target with an
        // empty argument array, it returns the Display on which all later event pumping runs.
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        // Of the shells the app opens, the main window is the one MainWindow.of recognises;
        // orElseThrow fails setup when there is none.
        main = Arrays.stream(display.getShells()).filter(s -> MainWindow.of(s) != null).findFirst().orElseThrow();
        repo = GitTestRepos.repository(tmp.resolve("r"));
        // d.txt gives the copy test a committed file whose mode it can change.
        Files.writeString(repo.resolve("d.txt"), "d\n");
        git(repo, "add", ".");
        git(repo, "commit", "-q", "-m", "add d");
        assertTrue(MainWindow.of(main).openRepository(repo));
    }

    @AfterEach
    void close() {
        // Disposing every shell leaves no window of this test open after it.
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void filesOfACommitWithCopyAndModeChangeAndOfTheIndex() throws Exception {
        // c.txt copies a.txt, and a.txt changes in the same commit, so git's -C copy detection can
        // name a.txt as the source.
        Files.copy(repo.resolve("a.txt"), repo.resolve("c.txt"));
        Files.writeString(repo.resolve("a.txt"), "a\nmore\n");
        git(repo, "add", ".");
        // Only the executable bit of d.txt changes in this commit, which name-status reports as a
        // plain M.
        git(repo, "update-index", "--chmod=+x", "d.txt");
        git(repo, "commit", "-q", "-m", "copy");
        // Reverting the bit in the index alone leaves exactly one staged change, which the Log
        // shows as an Index row.
        git(repo, "update-index", "--chmod=-x", "d.txt"); // staged only
        openLog(4);
        // In control order the Log shell's second table is the file list of the selected commit;
        // the first is the commit list.
        Table files = (Table) LogJobsTest.all(commits.getShell()).stream().filter(c -> c instanceof Table).toList().get(1);
        select(row("copy"));
        // Three rows are expected: a.txt, c.txt and d.txt.
        waitFor(() -> files.getItemCount() == 3);
        List<String> expected = new ArrayList<>();
        // Expected rows are rebuilt from git's own output: a tab-separated copy line such as Cnn,
        // a.txt, c.txt becomes "C c.txt a.txt", while M, a.txt becomes "M a.txt " with an empty
        // third part.
        for (String line : git(repo, "diff-tree", "-r", "-C", "--name-status", "--no-commit-id", "HEAD").split("\n")) {
            String[] parts = line.split("\t");
            expected.add(parts[0].charAt(0) + " " + parts[parts.length - 1] + " " + (parts.length > 2 ? parts[1] : ""));
        }
        assertEquals(expected, Arrays.stream(files.getItems()).map(i -> i.getText(0) + " " + i.getText(1) + " " + i.getText(2)).toList());
        // The fourth column tells a content change from a mode-only change, which the status
        // letter M alone does not.
        assertEquals(List.of("Modified", "Copied", "Mode-modified"), Arrays.stream(files.getItems()).map(i -> i.getText(3)).toList());
        // Selecting the Index row must list the staged change, not the commit's files.
        select(row("Index (1 staged)"));
        waitFor(() -> files.getItemCount() == 1);
        assertEquals(List.of("M", "d.txt", "", "Mode-modified"), List.of(files.getItem(0).getText(0), files.getItem(0).getText(1), files.getItem(0).getText(2), files.getItem(0).getText(3)));
    }

    @Test
    void stashesInTheSidebarAddTheirCommits() throws Exception {
        // A tracked change plus an untracked file, stashed with -u, gives a stash whose untracked
        // files sit in a commit of their own.
        Files.writeString(repo.resolve("a.txt"), "stashed\n");
        Files.writeString(repo.resolve("u.txt"), "untracked\n");
        git(repo, "stash", "push", "-q", "-u", "-m", "saved");
        // Two rows before the stash is ticked; the stash adds none until then.
        openLog(2);
        Tree refs = (Tree) LogJobsTest.all(commits.getShell()).stream().filter(c -> c instanceof Tree).findFirst().orElseThrow();
        TreeItem stashes = Arrays.stream(refs.getItems()).filter(i -> i.getText().equals("Stashes")).findFirst().orElseThrow();
        // With a single stash, the first item's text equals the whole stash list output.
        assertEquals(git(repo, "stash", "list"), stashes.getItem(0).getText());
        // SWT reports a check box toggle in a Tree as a Selection event with detail CHECK and the
        // item set; the item is ticked first so its state matches the event.
        Event check = new Event();
        check.item = stashes.getItem(0);
        check.detail = SWT.CHECK;
        stashes.getItem(0).setChecked(true);
        refs.notifyListeners(SWT.Selection, check);
        waitFor(() -> Arrays.stream(commits.getItems()).anyMatch(i -> i.getText(1).contains("On main: saved")));
        assertEquals(3, commits.getItemCount(), "one row for the stash, its index and untracked commits folded into it");
        Table files = (Table) LogJobsTest.all(commits.getShell()).stream().filter(c -> c instanceof Table).toList().get(1);
        select(row("On main: saved"));
        waitFor(() -> files.getItemCount() == 2);
        assertEquals(List.of("M a.txt", "A u.txt"), Arrays.stream(files.getItems()).map(i -> i.getText(0) + " " + i.getText(1)).toList(), "its untracked files too");
        // a stash made while the Log is open joins the sidebar without F5; the ticked one stays ticked, also after F5
        Callable<TreeItem> saved = () -> Arrays.stream(refs.getItems()).filter(i -> i.getText().equals("Stashes")).flatMap(g -> Arrays.stream(g.getItems()))
                .filter(i -> i.getText().endsWith("saved")).findFirst().orElse(null);
        Files.writeString(repo.resolve("a.txt"), "again\n");
        git(repo, "stash", "push", "-q", "-m", "later");
        // saved looks its item up anew on every call because a rebuilt sidebar replaces its items,
        // and it returns null while none matches. Both loop items are taken before either wait, so
        // each is an item from before the new stash. The first pass waits for the sidebar to
        // rebuild by itself, and the second sends Log > Refresh first. Each pass needs two stashes
        // under one group, saved still ticked and still three commit rows, because the unticked
        // stash adds none.
        for (TreeItem before : List.of(stashes, saved.call())) {
            if (before != stashes) {
                commits.getShell().getMenuBar().getItem(0).getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()); // Log > Refresh
            }
            waitFor(() -> before.isDisposed() && saved.call() != null && saved.call().getParentItem().getItemCount() == 2 && saved.call().getChecked()
                    && commits.getItemCount() == 3 && Arrays.stream(commits.getItems()).anyMatch(i -> i.getText(1).contains("On main: saved")));
        }
    }

    @Test
    void refreshJournalShowsTheRecomputedJournal() throws Exception {
        // The journal of the Git repository opened in setup contains the quoted refusal.
        assertTrue(journal().contains("is not a Mercurial repository"), "a Git repository");
        Path hgRepo = tmp.resolve("h");
        HgJobsTest.hg(tmp, "init", "h");
        Files.writeString(hgRepo.resolve("a.txt"), "a");
        HgJobsTest.hg(hgRepo, "commit", "-A", "-m", "c");
        assertTrue(MainWindow.of(main).openRepository(hgRepo));
        // After the window switches to h, the journal gives the count of unpublished roots, a
        // blank line, and the roots that JournalTest.draftRoots lists.
        assertEquals("Unpublished root commits of h: 1\n\n" + JournalTest.draftRoots(hgRepo), journal());
    }

    /**
     * Clicks Repository > Refresh Journal and returns the text of every label in a Journal or
     * Refreshing dialog, joined without separators.
     */
    String journal() throws Exception {
        Menu repository = Arrays.stream(main.getMenuBar().getItems()).filter(i -> i.getText().equals("&Repository")).findFirst().orElseThrow().getMenu();
        List<String> shown = new ArrayList<>();
        display.timerExec(100, new Runnable() { // reads and closes the dialog from within its own loop
            public void run() {
                Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Journal") || s.getText().equals("Refreshing")).forEach(s -> {
                    LogJobsTest.all(s).stream().filter(c -> c instanceof Label).forEach(c -> shown.add(((Label) c).getText()));
                    s.close();
                });
                // Polls every 100 ms until text has been read, then passes -1, which cancels this
                // runnable.
                display.timerExec(shown.isEmpty() ? 100 : -1, this);
            }
        });
        Arrays.stream(repository.getItems()).filter(i -> i.getText().equals("Refresh &Journal")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
        // Pumps events until the timer has collected some text.
        waitFor(() -> !shown.isEmpty());
        return String.join("", shown);
    }

    /**
     * Opens the Log through the third entry of the Window menu. It then waits until the Log lists
     * exactly rows commits, the ref tree has groups and every row has message text.
     */
    void openLog(int rows) throws Exception {
        Arrays.stream(main.getMenuBar().getItems()).filter(i -> i.getText().equals("&Window")).findFirst().orElseThrow().getMenu().getItems()[2]
              .notifyListeners(SWT.Selection, new Event());
        Shell log = Arrays.stream(display.getShells()).filter(s -> LogWindow.of(s) != null).findFirst().orElseThrow();
        commits = (Table) LogJobsTest.all(log).stream().filter(c -> c instanceof Table).findFirst().orElseThrow();
        Tree refs = (Tree) LogJobsTest.all(log).stream().filter(c -> c instanceof Tree).findFirst().orElseThrow();
        waitFor(() -> commits.getItemCount() == rows && refs.getItemCount() > 0 && Arrays.stream(commits.getItems()).noneMatch(i -> i.getText(1).isEmpty()));
    }

    /**
     * Gives the index of the first row whose message contains message, and fails with all the
     * messages when none does.
     */
    int row(String message) {
        List<String> messages = Arrays.stream(commits.getItems()).map(i -> i.getText(1)).toList();
        return messages.indexOf(messages.stream().filter(t -> t.contains(message)).findFirst().orElseThrow(() -> new AssertionError(message + " not in " + messages)));
    }

    /**
     * setSelection fires no event in SWT, so the Selection notification is sent by hand to make
     * the Log load that row's files.
     */
    void select(int index) {
        commits.setSelection(index);
        commits.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Pumps the UI until condition holds. The condition is checked before each round; if
     * readAndDispatch ran an event it polls again at once, otherwise it sleeps 10 ms. After 15
     * seconds the test fails with timed out.
     */
    void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }
}
