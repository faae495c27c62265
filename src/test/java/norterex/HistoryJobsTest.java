/*
 * Runs the program's history jobs on a Git repository and checks the result with git log: rebase,
 * cherry-pick, revert, reword, author and date changes, squash, move, drop, abort and continue.
 * run builds each job from its factory with a dynamic proxy standing for the ActionContext and
 * SelectionModel, which gives the job the repository, a fresh snapshot and the selected commits as
 * proxied TreeItems. A repeating display timer fills and presses each dialog the job opens, taking
 * the answers passed to run in order. waitFor then pumps the UI event loop until the log text
 * matches, because the job's effect shows up only after events are processed.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// the history jobs on the main window's queue, on commits selected as in the Log (a SelectionModel of TreeItems)
class HistoryJobsTest {
    @TempDir
    Path tmp;
    Display display;
    MainWindow window;
    /**
     * After start, it holds the commits first, b, c and d, newest last.
     */
    Path repo;

    @BeforeEach
    void start() throws Exception {
        Method start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        window = MainWindow.of(display.getShells()[0]);
        repo = GitTestRepos.repository(tmp.resolve("r"));
        // Each name becomes one file and one commit with the same subject, so the log reads d c b
        // first before a test changes it.
        for (String name : List.of("b", "c", "d")) commit(name + ".txt", name);
    }

    void commit(String file, String text) throws Exception {
        Files.writeString(repo.resolve(file), text + "\n");
        git(repo, "add", ".");
        git(repo, "commit", "-qm", text);
    }

    @AfterEach
    void close() {
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void rebaseOntoBranchThenCherryPickAndRevert() throws Exception {
        // side branches from HEAD~2, the commit b, so after its commit s it shares only b and
        // first with main.
        git(repo, "checkout", "-qb", "side", "HEAD~2");
        commit("s.txt", "s");
        // No commits are selected; =main types main into the dialog's combo and Rebase presses the
        // button, so s is replayed onto main's head.
        run(new RebaseFactory(window), List.of(), "=main", "Rebase");
        waitFor("s d c b first", () -> log());
        git(repo, "checkout", "-q", "main");
        // Cherry-picking side's tip onto main adds a copy of s, so main's log reads like side's
        // did after the rebase.
        run(new CherryPickFactory(window), List.of("side"));
        waitFor("s d c b first", () -> log());
        // Reverting HEAD adds a commit with the subject Revert "s" and removes s.txt again.
        run(new RevertCommitFactory(window), List.of("HEAD"));
        waitFor("Revert \"s\" s d c b first", () -> log());
        assertFalse(Files.exists(repo.resolve("s.txt")));
    }

    @Test
    void rewordAndEditAuthorOfOlderCommits() throws Exception {
        // Rewords HEAD~1, the commit c: the combo answer becomes subject C2 with body on its own
        // paragraph, and the Edit button confirms it.
        run(new RewordFactory(window), List.of("HEAD~1"), "=C2\n\nbody", "Edit");
        waitFor("d C2 b first", () -> log());
        assertEquals("body", git(repo, "log", "-1", "--format=%b", "HEAD~1"));
        // Two answers fill two combos in order, the name and then the email, before Set Author is
        // pressed.
        run(new EditAuthorFactory(window), List.of("HEAD~2"), "=Ann", "=ann@example.org", "Set Author");
        waitFor("Ann <ann@example.org>", () -> git(repo, "log", "-1", "--format=%an <%ae>", "HEAD~2"));
    }

    @Test
    void squashDropMoveAndDates() throws Exception {
        // Squashing c into b leaves one commit whose message holds both subjects, b first, and
        // whose changes hold both files.
        run(new SquashFactory(window), List.of("HEAD~1", "HEAD~2"));
        waitFor("d b first", () -> log());
        assertEquals("b\n\nc", git(repo, "log", "-1", "--format=%B", "HEAD~1"));
        assertEquals("b.txt\nc.txt", git(repo, "show", "--format=", "--name-only", "HEAD~1"));
        // With false, the selected squashed commit ends up above d, as the expected log shows.
        run(new ContextMoveCommitFactory(false, window), List.of("HEAD~1"));
        waitFor("b d first", () -> log());
        // HEAD~1 is d by now, so dropping it removes d.txt from the worktree.
        run(new DropCommitFactory(window), List.of("HEAD~1"));
        waitFor("b first", () -> log());
        assertFalse(Files.exists(repo.resolve("d.txt")));
        // Both the author and the committer time take the typed date, which %at and %ct then print
        // as the same number.
        run(new DatesFactory(window), List.of("HEAD"), "=2020-01-02 03:04:05 +0100", "Set");
        waitFor("1577930645 1577930645 b", () -> git(repo, "log", "-1", "--format=%at %ct %s"));
    }

    @Test
    void abortConflictingCherryPick() throws Exception {
        // side starts from c and creates d.txt, which main's commit d also creates, so
        // cherry-picking side conflicts and leaves CHERRY_PICK_HEAD behind.
        git(repo, "checkout", "-qb", "side", "HEAD~1");
        commit("d.txt", "side");
        git(repo, "checkout", "-q", "main");
        run(new CherryPickFactory(window), List.of("side"));
        waitFor("true", () -> "" + Files.exists(repo.resolve(".git/CHERRY_PICK_HEAD")));
        // The lambda gives the abort action its label; the dialog's Abort Cherry-Pick button
        // confirms it.
        run(new AbortActionFactory("Abort", new AbortOperationAction(id -> "Abort", window)), List.of(), "Abort Cherry-Pick");
        // An empty porcelain status means the conflict is gone; --no-optional-locks keeps this
        // status call from taking optional locks on the index.
        waitFor("", () -> git(repo, "--no-optional-locks", "status", "--porcelain"));
        // After the abort, d.txt holds main's content again.
        assertEquals("d\n", Files.readString(repo.resolve("d.txt")));
    }

    @Test
    void modifyStopsAtTheCommitThenContinue() throws Exception {
        // Modify stops an interactive rebase at c, so .git/rebase-merge exists and the last commit
        // is c.
        run(new ModifyCommitFactory(window), List.of("HEAD~1"));
        waitFor("true c", () -> Files.isDirectory(repo.resolve(".git/rebase-merge")) + " " + git(repo, "log", "-1", "--format=%s"));
        // Amending while stopped changes c's subject to C; continuing replays d on top.
        git(repo, "commit", "-q", "--amend", "-m", "C");
        run(new RebaseContinueFactory(window), List.of(), "Continue Rebase");
        waitFor("d C b first", () -> log());
        assertFalse(Files.exists(repo.resolve(".git/rebase-merge")));
    }

    Object proxy(java.util.function.Function<String, Object> f, Class<?>... types) {
        // Every call on the proxy returns f applied to the method's name, whatever its arguments,
        // so the proxy implements all of the given interfaces at once.
        return Proxy.newProxyInstance(getClass().getClassLoader(), types, (p, m, a) -> f.apply(m.getName()));
    }

    String log() throws Exception { // not while a rebase runs
        // While .git/rebase-merge exists the log reads rebasing, so waitFor cannot match a
        // half-done rebase; otherwise the subjects are joined by spaces, newest first.
        return Files.exists(repo.resolve(".git/rebase-merge")) ? "rebasing" : git(repo, "log", "--format=%s").replace('\n', ' ');
    }

    // runs the job on the commits with a fresh snapshot, answers its dialogs ("=text": the next field)
    void run(ActionFactory factory, List<String> revisions, String... answers) throws Exception {
        // A new snapshot per call, from a fresh RepositoryPool, so each job sees the commits made
        // by earlier steps.
        Object snapshot = GitFlowContext.create(repo, new RepositoryPool(() -> null, RepositoryConfig.DEFAULT).open(repo));
        List<Object> commits = new ArrayList<>();
        for (String revision : revisions) {
            // Each revision is resolved to a commit id now, before the job rewrites the history.
            CommitId id = new CommitId(git(repo, "rev-parse", revision));
            // Each selected commit is a proxy answering getCommitId with that id and getRepository
            // with another proxy whose methods all return null.
            commits.add(proxy(m -> m.equals("getCommitId") ? id : m.equals("getRepository") ? proxy(n -> null, RepositoryAccess.class) : null, TreeItem.class));
        }
        // The answers are consumed in order: combo answers by fill and button labels by
        // IndexJobsTest.press.
        Deque<String> pending = new ArrayDeque<>(List.of(answers));
        long end = System.currentTimeMillis() + 20000;
        display.timerExec(200, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    // A top-level shell, the main window among them, has no parent and is skipped,
                    // so only dialogs are answered.
                    if (shell.getParent() == null) continue;
                    if (System.currentTimeMillis() > end) shell.dispose(); // an unexpected dialog
                    else { fill(shell, pending); IndexJobsTest.press(shell, pending); }
                }
                // Runs until 500 ms past the deadline, so the disposal above gets at least one
                // pass, and stops early once the main shell is gone.
                if (!window.getUiContext().getShell().isDisposed() && System.currentTimeMillis() <= end + 500) display.timerExec(200, this);
            }
        });
        // The context proxy answers with the repository, the snapshot and the commits, empty file
        // lists and true for isValid; every other method returns null.
        Runnable job = factory.create((ActionContext) proxy(m -> switch (m) {
            case "getRepoRef" -> new RepoRef(repo);
            case "getContext" -> snapshot;
            case "getCommits" -> commits;
            case "getSelectedFiles", "getFiles" -> List.of();
            case "isValid" -> true;
            default -> null;
        }, ActionContext.class, SelectionModel.class));
        job.run();
    }

    static void fill(Control c, Deque<String> answers) { // a JobDialog's combo
        // Only an answer that starts with = is used here, by the first combo found depth-first; a
        // button label stays at the head of the queue for press.
        if (c instanceof Combo && !answers.isEmpty() && answers.peek().startsWith("=")) ((Combo) c).setText(answers.pop().substring(1));
        else if (c instanceof Composite) Arrays.stream(((Composite) c).getChildren()).forEach(child -> fill(child, answers));
    }

    void waitFor(String expected, Callable<String> actual) throws Exception {
        // Stops polling as soon as the text matches or 20 seconds pass, dispatching one event or
        // sleeping 10 ms per turn.
        for (long end = System.currentTimeMillis() + 20000; !expected.equals(get(actual)) && System.currentTimeMillis() < end; ) {
            if (!display.readAndDispatch()) Thread.sleep(10);
        }
        // Run once more so a timeout fails with both texts shown.
        assertEquals(expected, get(actual));
    }

    static String get(Callable<String> actual) {
        // Any exception becomes its text, so a failing git call counts as a mismatch and waitFor
        // keeps polling.
        try { return actual.call(); } catch (Exception e) { return e.toString(); } // e.g. a revision gone while a rebase runs
    }
}
