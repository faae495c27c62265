/*
 * Exercises the branch jobs of a Branches view against a real repository whose origin is a local
 * bare repository. Each test selects a row, wraps an action factory with view.addAction, updates
 * and starts the action, and answers its dialogs from a repeating timer fed by a queue of answers.
 * The tests then pump events until git shows the expected refs or HEAD, or until the view's rows
 * change. The helpers share the display, window, view and repository paths set up in start().
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// the branch jobs on the branch selected in the Branches view; "origin" is a bare repository over file://
class BranchJobsTest {
    @TempDir
    Path tmp;
    Display display;
    MainWindow window;
    /**
     * One test replaces this with the window's own Branches view, so its later select and run
     * calls work on that tree.
     */
    BranchesView view;
    Path repo, origin;

    @BeforeEach
    void start() throws Exception {
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        window = MainWindow.of(display.getShells()[0]);
        // A bare origin whose initial branch is main, so the push below creates origin/main and
        // sets main to track it.
        git(origin = Files.createDirectories(tmp.resolve("o.git")), "init", "-q", "--bare", "-b", "main");
        repo = GitTestRepos.repository(tmp.resolve("r"));
        git(repo, "remote", "add", "origin", "file://" + origin);
        git(repo, "push", "-q", "-u", "origin", "main");
        // Built on a separate shell with the window's config and UI context, not taken from the
        // main window.
        view = new BranchesView(new Shell(display), window.getSettings().getDiffSource().getConfig(), window.getUiContext());
    }

    @AfterEach
    void close() {
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void checkoutFastForwardsABehindBranchKeepsADivergedOneAndTheViewShowsAheadBehind() throws Exception {
        // Builds a diverged main and a behind feature. Origin gets a "theirs" commit on main and
        // on feature. Local main drops that commit and adds "mine". Local feature starts one
        // commit below main and tracks origin/feature.
        git(repo, "commit", "-q", "--allow-empty", "-m", "theirs");
        git(repo, "push", "-q", "origin", "HEAD:main", "HEAD:feature");
        git(repo, "reset", "-q", "--hard", "HEAD~");
        git(repo, "commit", "-q", "--allow-empty", "-m", "mine");
        git(repo, "branch", "feature", "main~");
        git(repo, "branch", "-u", "origin/feature", "feature");
        // Row labels carry ahead and behind counts as arrows: main is one up and one down, feature
        // only one down.
        assertEquals("main (current) \u21911 \u21931", select("main"));
        assertEquals("feature \u21931", select("feature"));
        // Checking out origin/feature is answered with Fast-Forward; the wait requires HEAD on
        // feature and at the same commit as origin/feature.
        run(new CheckoutFactory(window, false), "origin/feature", "Fast-Forward");
        waitFor(() -> head().equals("feature") && git(repo, "rev-parse", "feature").equals(git(repo, "rev-parse", "origin/feature")));
        final String mine = git(repo, "rev-parse", "main");
        // Checking out origin/main with a diverged local main is answered with Check Out, and
        // local main must keep its own commit.
        run(new CheckoutFactory(window, false), "origin/main", "Check Out");
        waitFor(() -> head().equals("main"));
        assertEquals(mine, git(repo, "rev-parse", "HEAD"));
    }

    @Test
    void addRenameAndForcedCheckout() throws Exception {
        // The "=topic" answer types the new name into the first text field reached, then OK
        // confirms it.
        run(new AddBranchFactory(window), "main", "=topic", "OK");
        waitFor(() -> head().equals("topic"));
        run(new RenameBranchFactory(window), "topic", "=topic2", "OK");
        waitFor(() -> head().equals("topic2"));
        final List<String> refused = new ArrayList<>(); // "--" would make `git branch -M main --` rename the current branch to main
        // Closes any shell whose second child is a Label containing "not a valid" and records that
        // text; it stops rescheduling once something has been recorded.
        display.timerExec(300, new Runnable() {
            public void run() {
                Arrays.stream(display.getShells()).filter(s -> s.getChildren().length > 1 && s.getChildren()[1] instanceof org.eclipse.swt.widgets.Label l && l.getText().contains("not a valid"))
                      .forEach(s -> { refused.add(((org.eclipse.swt.widgets.Label) s.getChildren()[1]).getText()); s.dispose(); });
                display.timerExec(refused.isEmpty() ? 300 : -1, this);
            }
        });
        // The final answer is the dialog's title, which disposes the Rename Branch shell after the
        // refused name so the answer queue can empty.
        run(new RenameBranchFactory(window), "main", "=--", "OK", "Rename Branch");
        assertEquals(List.of("'--' is not a valid branch name."), refused);
        assertEquals("main", git(repo, "branch", "--list", "main").trim());
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        // A forced checkout of the current branch with a modified file must discard the change,
        // leaving git status empty.
        run(new CheckoutFactory(window, true), "main");
        waitFor(() -> head().equals("main") && git(repo, "status", "--porcelain").isEmpty());
    }

    @Test
    void deleteALocalBranchWithItsRemoteBranchAndATagOnTheRemoteToo() throws Exception {
        git(repo, "tag", "t1");
        git(repo, "push", "-q", "origin", "main:gone", "t1");
        git(repo, "branch", "-t", "gone", "origin/gone");
        // The "+" answers tick both check boxes, so the local branch, its remote-tracking ref and
        // the branch on origin all go.
        run(new DeleteBranchFactory(window), "gone", "+Delete tracked", "+Delete from remote", "OK");
        waitFor(() -> git(origin, "branch", "--list", "gone").isEmpty());
        assertEquals("", git(repo, "branch", "-a", "--list", "*gone"));
        // The same factory applied to a tag row deletes the tag locally and, with the box ticked,
        // on origin as well.
        run(new DeleteBranchFactory(window), "t1", "+Delete from remote", "OK");
        waitFor(() -> git(origin, "tag").isEmpty());
        assertEquals("", git(repo, "tag"));
        git(repo, "push", "-q", "origin", "main:y"); // a loose remote-tracking ref: its row leaves the window's Branches view without F5 (G6.6)
        window.openRepository(repo);
        // Switches to the Tree inside the main window that BranchesView.of recognises, so the row
        // check below reads the window's view.
        view = BranchesView.of(ActionRegistryTest.find(window.getUiContext().getShell(), Tree.class, t -> BranchesView.of(t) != null));
        run(new DeleteBranchFactory(window), "origin/y", "+Delete from remote", "OK");
        // Top-level items are groups whose children carry BranchNode data; the wait ends when no
        // child is named origin/y.
        waitFor(() -> Arrays.stream(view.getControl().getItems()).flatMap(g -> Arrays.stream(g.getItems()))
                            .noneMatch(i -> ((BranchNode) i.getData()).getBranchName().getName().equals("origin/y")));
    }

    @Test
    void deletingTheCurrentBranchFailsAndKeepsIt() throws Exception {
        // The only answer is the failure dialog's title, so the helper disposes that shell once it
        // shows up.
        final Deque<String> left = answer("Command Failed");
        // Runs the delete operation directly through the git context, with no dialog to confirm
        // first.
        window.getGitContext().run(new LocalBranchDeleteOperation(new RepoKey(repo), List.of(BranchName.of("main"))), new ActionLabel("Delete Branch"));
        waitFor(left::isEmpty);
        // The asterisk shows main both still exists and is still current.
        assertEquals("* main", git(repo, "branch", "--list", "main"));
    }

    /**
     * Reads HEAD from disk and strips the symbolic-ref prefix. This gives the branch name, or the
     * commit id when HEAD is detached.
     */
    String head() throws Exception {
        return Files.readString(repo.resolve(".git/HEAD")).trim().replace("ref: refs/heads/", "");
    }

    /**
     * Loads the repository into the view and pumps events until some row's BranchNode has exactly
     * this name. addAll returns true once anything was added. It then selects the first match and
     * returns its label, arrows included.
     */
    String select(String name) throws Exception {
        view.setRepository(new RepoKey(repo));
        final List<TreeItem> found = new ArrayList<>();
        waitFor(() -> found.addAll(Arrays.stream(view.getControl().getItems()).flatMap(g -> Arrays.stream(g.getItems()))
                                         .filter(i -> ((BranchNode) i.getData()).getBranchName().getName().equals(name)).toList()));
        view.getControl().setSelection(found.get(0));
        return found.get(0).getText();
    }

    /**
     * Selects the row first and calls update before start, so the action is evaluated against that
     * selection.
     */
    void run(ActionFactory factory, String branch, String... answers) throws Exception {
        select(branch);
        final Deque<String> left = answer(answers);
        final FactoryAction action = view.addAction(factory);
        action.update();
        action.start();
        waitFor(left::isEmpty);
    }

    // presses the dialogs' buttons in turn ("=x" types x, "+x" checks a box; a shell's title closes it)
    Deque<String> answer(String... answers) {
        // Shared between the timer, which pops answers, and the caller, which waits until the
        // queue is empty.
        final Deque<String> left = new ArrayDeque<>(List.of(answers));
        final Shell main = window.getUiContext().getShell();
        // Every 300 ms the head of the queue is offered to each shell except the main window.
        display.timerExec(300, new Runnable() {
            public void run() {
                Arrays.stream(display.getShells()).filter(s -> s != main).forEach(s -> press(s, left)); // not the window's own fields
                display.timerExec(left.isEmpty() || main.isDisposed() ? -1 : 300, this); // a test's answers end with its window
            }
        });
        return left;
    }

    /**
     * Walks a control tree depth first and consumes the head answer at each control it matches. A
     * shell whose title equals the answer is disposed. An "=x" answer sets the first Text reached
     * to x. A button whose label, without '&', starts with the answer minus '+' is selected and
     * sent Selection. Children are visited after earlier pops, so one pass can use several answers
     * in order, such as "=topic" and then "OK".
     */
    static void press(Control c, Deque<String> left) {
        // A disposed control or an empty queue yields an empty answer, which matches nothing.
        final String next = left.isEmpty() || c.isDisposed() ? "" : left.peek();
        if (next.isEmpty()) {
        } else if (c instanceof Shell && next.equals(((Shell) c).getText())) {
            c.dispose();
            left.pop();
        } else if (c instanceof Text && next.startsWith("=")) {
            ((Text) c).setText(left.pop().substring(1));
        } else if (c instanceof Button && ((Button) c).getText().replace("&", "").startsWith(next.replace("+", ""))) {
            left.pop();
            ((Button) c).setSelection(true);
            c.notifyListeners(SWT.Selection, new Event());
        } else if (c instanceof Composite) {
            Arrays.stream(((Composite) c).getChildren()).forEach(child -> press(child, left));
        }
    }

    /**
     * The same polling loop as the other tests: one event or a 10 ms sleep per round, with a
     * 15-second limit.
     */
    void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }
}
