/*
 * Starts the whole application through the private static start method of the AppController class,
 * opens a fresh repository in its main window, and runs stash, clean, gc, pull, worktree and
 * submodule actions from their factories. run arms a 300 ms timer that answers each dialog from a
 * queue of button labels and typed values, then blocks until the queue is used up. Results are
 * checked with the git command line and polled by waitFor, which keeps the SWT event loop running
 * while the jobs finish asynchronously.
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
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// the stash, clean, gc and submodule jobs on the repository of the main window's Files view, their dialogs answered by timers
class StashJobsTest {
    @TempDir
    Path tmp;
    Display display;
    MainWindow window;
    Path repo;

    @BeforeEach
    void start() throws Exception {
        // start is private, so reflection opens it; it returns the display whose first shell is
        // the main window.
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        window = MainWindow.of(display.getShells()[0]);
        repo = GitTestRepos.repository(tmp.resolve("r"));
        assertTrue(window.openRepository(repo));
    }

    @AfterEach
    void close() throws Exception {
        final long end = System.currentTimeMillis() + 500; // the refresh after the last job
        waitFor(() -> System.currentTimeMillis() > end);
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void saveApplyThenPop() throws Exception {
        // With no stash present, the apply factory yields no action.
        assertNull(new StashApplyFactory(window).create(window.getContext()));
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        // "=one" types the stash message, then Save is pressed.
        run(new StashSaveFactory(window), "=one", "Save");
        waitFor(() -> stashes().equals("stash@{0}: On main: one") && status().isEmpty());
        run(new StashApplyFactory(window), "Apply");
        waitFor(() -> status().equals("M a.txt"));
        assertEquals("stash@{0}: On main: one", stashes());
        git(repo, "checkout", "a.txt");
        run(new StashPopFactory(window), "Pop");
        waitFor(() -> stashes().isEmpty() && status().equals("M a.txt"));
        assertEquals("changed\n", Files.readString(repo.resolve("a.txt")));
    }

    @Test
    void renameThenDropTheNewest() throws Exception {
        for (String name : List.of("one", "two")) {
            Files.writeString(repo.resolve("a.txt"), name + "\n");
            git(repo, "stash", "push", "-m", name);
        }
        // Next leaves the first page, "=renamed" fills the message and Rename confirms; the newest
        // stash is renamed and one stays at stash@{1}.
        run(new StashRenameFactory(window), "Next", "=renamed", "Rename");
        waitFor(() -> stashes().equals("stash@{0}: renamed\nstash@{1}: On main: one"));
        final Set<String> branches = new HashSet<>(); // G9.4: the Branches view without F5
        // Collects the texts of the main window's lists and trees until the Branches view shows
        // the renamed stash.
        waitFor(() -> { texts(window.getUiContext().getShell(), branches); return branches.contains("stash@{0}: renamed"); });
        run(new StashDropFactory(window), "Drop");
        waitFor(() -> stashes().equals("stash@{0}: On main: one"));
    }

    @Test
    void cleanPreviewsThenRemovesUntrackedFiles() throws Exception {
        Files.writeString(repo.resolve("x.txt"), "x\n");
        // Preview is pressed first, then Remove in the dialog that follows.
        run(new CleanFactory(window), "Preview", "Remove");
        waitFor(() -> status().isEmpty());
        assertFalse(Files.exists(repo.resolve("x.txt")));
    }

    @Test
    void gcPacksAndDropsUnreachableCommits() throws Exception {
        Files.writeString(repo.resolve("a.txt"), "lost\n");
        git(repo, "stash");
        // Keeps the stash commit id so that, after gc, the object can be checked as gone.
        final String lost = git(repo, "rev-parse", "stash@{0}");
        git(repo, "stash", "drop");
        run(new GcFactory(window), "Collect");
        // count: 0 means no loose objects and packs: 1 a single pack; (?s) lets .* cross line
        // breaks.
        waitFor(() -> git(repo, "count-objects", "-v").matches("(?s)count: 0.*packs: 1.*"));
        // cat-file -e exits non-zero for a missing object, which the git helper is expected to
        // raise as IOException.
        assertThrows(java.io.IOException.class, () -> git(repo, "cat-file", "-e", lost));
        assertEquals("first", git(repo, "log", "--format=%s"));
    }

    @Test
    void submoduleUpdateChecksOutTheRecordedCommit() throws Exception {
        final Path sub = GitTestRepos.repository(tmp.resolve("sub"));
        git(repo, "-c", "protocol.file.allow=always", "submodule", "-q", "add", "file://" + sub, "s");
        git(repo, "commit", "-qm", "add s");
        git(repo.resolve("s"), "commit", "-q", "--allow-empty", "-m", "second");
        final String second = git(repo.resolve("s"), "rev-parse", "HEAD");
        git(repo, "commit", "-qam", "bump s");
        // Leaves the submodule one commit behind the recorded one, so the parent's status shows M
        // s.
        git(repo.resolve("s"), "checkout", "-q", "--detach", "HEAD~");
        assertEquals("M s", git(repo, "status", "--porcelain"));
        new SubmoduleUpdateFactory(window).create(window.getContext()).run();
        waitFor(() -> git(repo.resolve("s"), "rev-parse", "HEAD").equals(second) && status().isEmpty());
    }

    @Test
    void pullStashesLocalChangesAroundAndRestoresThem() throws Exception {
        Files.writeString(repo.resolve("a.txt"), "a\nb\nc\nd\n");
        git(repo, "commit", "-qam", "abcd");
        git(tmp, "clone", "-q", repo.toString(), "c");
        Files.writeString(repo.resolve("a.txt"), "A\nb\nc\nd\n");
        git(repo, "commit", "-qam", "theirs");
        // repo now points to the clone, so status and stashes below read c.
        window.openRepository(repo = tmp.resolve("c"));
        Files.writeString(repo.resolve("a.txt"), "a\nb\nc\nD\n");
        // Save Stash is the button pressed in the dialog the pull shows.
        run(new PullFactory(window), "Save Stash");
        waitFor(() -> git(repo, "log", "-1", "--format=%s").equals("theirs") && status().equals("M a.txt") && stashes().isEmpty());
        assertEquals("A\nb\nc\nD\n", Files.readString(repo.resolve("a.txt")));
    }

    @Test
    void showListsTheStashedFilesAndTheBranchesViewTheStash() throws Exception {
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        Files.writeString(repo.resolve("u.txt"), "new\n");
        // -qum means quiet, include untracked, message one, so u.txt is listed as added in the
        // stash.
        git(repo, "stash", "push", "-qum", "one");
        window.openRepository(repo);
        final Set<String> texts = new HashSet<>(); // of the dialog and the Branches view while the dialog is open
        // Polls every 100 ms while the Show dialog is open; once the untracked file is seen, a
        // delay of -1 cancels the timer.
        display.timerExec(100, new Runnable() {
            public void run() {
                Arrays.stream(display.getShells()).forEach(shell -> texts(shell, texts));
                display.timerExec(texts.contains("A\tu.txt") ? -1 : 100, this);
            }
        });
        run(new StashShowFactory(window), "Show", "Close");
        assertTrue(texts.containsAll(List.of("M\ta.txt", "A\tu.txt", "stash@{0}: On main: one")), texts::toString);
    }

    @Test
    void worktreesPrunedOrRemovedAndSubmoduleDeinitialised() throws Exception {
        git(repo, "worktree", "add", "-q", tmp.resolve("w").toString());
        git(repo, "worktree", "add", "-q", tmp.resolve("v").toString());
        // Deleting w's folder leaves a stale worktree entry for prune, while v stays for Remove.
        LfsJobsTest.deleteAll(tmp.resolve("w"));
        final WindowRepositories open = new WindowRepositories(window::openRepository);
        run(new AbortActionFactory("Prune", new PruneWorktreesAction(open, window), open), "Prune Worktrees");
        waitFor(() -> !git(repo, "worktree", "list").contains("[w]"));
        run(new RemoveWorktreeFactory(window, open), "Remove");
        waitFor(() -> !Files.exists(tmp.resolve("v")) && git(repo, "worktree", "list").split("\n").length == 1);
        git(repo, "-c", "protocol.file.allow=always", "submodule", "-q", "add", GitTestRepos.repository(tmp.resolve("sub")).toString(), "s");
        git(repo, "commit", "-qm", "s");
        run(new SubmoduleFactory(window, SubmoduleFactory.Job.DEINIT), "Deinitialise");
        // Deinitialising empties the submodule checkout and removes its section from .git/config.
        waitFor(() -> !Files.exists(repo.resolve("s/a.txt")) && !Files.readString(repo.resolve(".git/config")).contains("[submodule"));
    }

    static void texts(Widget w, Set<String> texts) { // the items of the Lists and Trees below w
        // Tree roots and tree items are walked through getItems, because tree items are not
        // children of a Composite.
        if (w instanceof org.eclipse.swt.widgets.List l) texts.addAll(List.of(l.getItems()));
        if (w instanceof org.eclipse.swt.widgets.TreeItem i) texts.add(i.getText());
        Arrays.stream(w instanceof Tree t ? t.getItems() : w instanceof org.eclipse.swt.widgets.TreeItem i ? i.getItems() : w instanceof Composite c ? c.getChildren() : new Widget[0]).forEach(b -> texts(b, texts));
    }

    String stashes() throws Exception {
        try {
            return git(repo, "stash", "list");
        } catch (java.io.IOException e) { // while a job rewrites refs/stash
            return "?";
        }
    }

    String status() throws Exception {
        // --no-optional-locks keeps status from taking the index lock that a running job may need.
        return git(repo, "--no-optional-locks", "status", "--porcelain");
    }

    // starts the action on the Files view's context; "=x" types x into the next text field, else presses the button of that label
    void run(ActionFactory factory, String... answers) throws Exception {
        // press consumes this deque from its head; run returns once it is empty.
        final Deque<String> left = new ArrayDeque<>(List.of(answers));
        final long end = System.currentTimeMillis() + 12000;
        final Shell main = window.getUiContext().getShell();
        display.timerExec(300, new Runnable() {
            public void run() {
                final boolean late = System.currentTimeMillis() > end; // an unexpected dialog: closed, the test fails
                // Only shells with a parent, the dialogs, are searched; after the 12-second limit
                // they are disposed instead.
                Arrays.stream(display.getShells()).filter(s -> s.getParent() != null).forEach(s -> { if (late) s.dispose(); else press(s, left); });
                // Re-arms every 300 ms until the answers are used up, time runs out or the main
                // window is gone; -1 cancels the timer.
                display.timerExec(left.isEmpty() || late || main.isDisposed() ? -1 : 300, this);
            }
        });
        // The timer is armed before the action runs, because the action may open a modal dialog
        // and block.
        final Runnable action = factory.create(window.getContext());
        assertNotNull(action, factory.getText() + " applies");
        action.run();
        // If answers remain after late dialogs were disposed, waitFor's 15-second limit fails the
        // test.
        waitFor(left::isEmpty);
    }

    static void press(Control c, Deque<String> left) {
        final String next = left.isEmpty() || c.isDisposed() ? "" : left.peek();
        // Typed values go only into a Text or an editable Combo; read-only combos are passed over.
        if (next.startsWith("=") && (c instanceof Text || c instanceof Combo && (c.getStyle() & SWT.READ_ONLY) == 0)) {
            final String text = left.pop().substring(1);
            // E.g. with left=["=one","Save"], the first Text gets one and the Save button is
            // pressed in this pass or a later one.
            if (c instanceof Text) ((Text) c).setText(text); else ((Combo) c).setText(text);
        } else if (!next.isEmpty() && c instanceof Button && ((Button) c).getText().replace("&", "").equals(next)) {
            left.pop();
            c.notifyListeners(SWT.Selection, new Event());
        } else if (c instanceof Composite) {
            Arrays.stream(((Composite) c).getChildren()).forEach(child -> press(child, left));
        }
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        // Sleeps 0 ms after handling an event and 10 ms when none was pending, so queued events
        // drain quickly.
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }
}
