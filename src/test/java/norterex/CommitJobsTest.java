/*
 * Drives the Commit action end to end inside one MainWindow shared by all tests, answering its
 * dialogs with queued steps run from SWT timers, then checks the repository with git. Before each
 * test a new repository is made with an identity and an unstaged change to a.txt, and it is opened
 * in the window. After each test, settle pumps events so refreshes finish before the next
 * repository is opened. commit queues the answers, builds a CommitController whose settings
 * callback counts how often it runs, and starts the action. waitFor pumps the display until a
 * condition holds or fifteen seconds pass.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// the Commit action as MainWindow joins it (AbortActionFactory on the Files view), its dialogs answered by timers
class CommitJobsTest {
    // one window for all tests, opening each test's repository (this closes the previous one's watcher)
    @TempDir
    static Path root;
    /**
     * All widget work and waiting go through this default display.
     */
    static final Display display = Display.getDefault();
    static Shell shell;
    static MainWindow window;
    /**
     * Per-test directory under the shared static root, set in open.
     */
    Path tmp;
    Path repo;
    /**
     * Counts calls to the repository-settings callback given to each CommitController.
     */
    int settingsOpened;

    @BeforeAll
    static void start() {
        shell = new Shell(display);
        shell.setMenuBar(new Menu(shell, SWT.BAR));
        window = new MainWindow(shell, new AppContext() {
            public Path getLogDirectory() { return root; }
            public String getUpdateSource() { return ""; }
            // Runs submitted tasks at once on the calling thread instead of on another thread.
            public java.util.concurrent.Executor getExecutor() { return Runnable::run; }
            public String getServerName() { return ""; }
            // Answers a license request right away with NONE.
            public void requestLicense(LicenseObserver o, byte[] l) { o.onResult(LicenseType.NONE); }
            public ViewSettings getViewSettings() { return new ViewSettings(root.resolve("v")); }
            public CommandExecutor2 getGitCheck() { return CommandExecutor2.NOOP; }
            public PreferencesOpener getPreferences() { return (page, ui) -> {}; }
        });
    }

    @AfterAll
    static void close() {
        // Disposes every shell still open, dialogs included, not just the main one.
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @AfterEach
    void settle() throws Exception {
        // the refreshes after the test's commits end before the next repository replaces the Files view
        final long end = System.currentTimeMillis() + 1000;
        // Pumps for the full second even when idle, sleeping 10 ms whenever no event is waiting.
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    @BeforeEach
    void open() throws Exception {
        // root is shared by the whole class, so each test gets its own subdirectory for the
        // repository.
        tmp = Files.createTempDirectory(root, "t");
        repo = GitTestRepos.repository(tmp.resolve("r"));
        git(repo, "config", "user.name", "Ann");
        git(repo, "config", "user.email", "ann@example.com");
        // a.txt is left changed but unstaged, so every test starts with one modified file.
        Files.writeString(repo.resolve("a.txt"), "b\n");
        window.openRepository(repo);
    }

    @Test
    void repositoryCommitTakesTheStagedChangesWithAmendAndSignOff() throws Exception {
        git(repo, "add", "a.txt");
        Files.writeString(repo.resolve("new.txt"), "n\n");
        // Fills the message field, ticks both check boxes, then presses Commit.
        commit("text0:amended", "check:Amend last commit", "check:Add Signed-off-by line", "Commit");
        // log lists every subject, so a single "amended" line shows that the amend replaced
        // "first" rather than adding a commit.
        waitFor(() -> log("%s").equals("amended"));
        assertEquals("b", git(repo, "show", "HEAD:a.txt"));
        assertTrue(log("%b").contains("Signed-off-by: "));
        // The untracked new.txt stays out of the commit.
        assertEquals("?? new.txt", git(repo, "status", "--porcelain"));
    }

    @Test
    void selectedFilesAreCommittedAlone() throws Exception {
        // With c.txt untracked and a.txt modified, the Files table should reach two rows.
        Files.writeString(repo.resolve("c.txt"), "c\n");
        final List<Control> controls = new ArrayList<>();
        // Waits until a table with exactly two rows exists, collecting the controls into the list
        // as it searches.
        waitFor(() -> find(shell, controls).stream().anyMatch(c -> c instanceof Table && ((Table) c).getItemCount() == 2));
        // Looks through the first nine columns of each row for "c.txt", then selects that row and
        // fires Selection as a click would.
        controls.stream().filter(c -> c instanceof Table).flatMap(c -> Arrays.stream(((Table) c).getItems()))
                .filter(i -> IntStream.range(0, 9).anyMatch(k -> "c.txt".equals(i.getText(k)))).forEach(i -> {
                    i.getParent().setSelection(i);
                    i.getParent().notifyListeners(SWT.Selection, new Event());
                });
        commit("text0:add c", "Commit");
        waitFor(() -> log("%s").startsWith("add c"));
        // Only c.txt is in the new commit.
        assertEquals("c.txt", git(repo, "show", "--name-only", "--format=", "HEAD"));
        assertEquals("M a.txt", git(repo, "status", "--porcelain"));
        git(repo, "add", "a.txt"); // the table selected last counts: the Files table (d.txt) or the split Index table (a.txt)
        Files.writeString(repo.resolve("d.txt"), "d\n");
        // The Files table is any table whose parent is neither a SashPanel nor a StackPanel.
        final Predicate<Table> files = t -> !(t.getParent() instanceof SashPanel || t.getParent() instanceof StackPanel);
        // The Index table sits in a SashPanel: it is child 1 when the working tree comes first and
        // child 0 otherwise.
        final Predicate<Table> index = t -> t.getParent() instanceof SashPanel && t.getParent().getChildren()[GitFilesSplitPanel.workingTreeFirstOption.getValue() ? 1 : 0] == t;
        // Selecting in the Index table first and the Files table second makes d.txt the last
        // selection; the retry covers tables that are not yet filled.
        waitFor(() -> select(index, "a.txt") && select(files, "d.txt"));
        // The window's selection follows the last clicked table, so it reports d.txt.
        assertEquals("d.txt", ((FileChange) ((SelectionModel) window.getContext()).getSelectedFiles().get(0)).getPath().getPath());
        // Clicking a.txt again makes the Index table the last selection, so the next commit takes
        // a.txt.
        assertTrue(select(index, "a.txt"));
        commit("text0:add a", "Commit");
        waitFor(() -> log("%s").startsWith("add a"));
        assertEquals("a.txt", git(repo, "show", "--name-only", "--format=", "HEAD"));
        // The untracked d.txt is left out.
        assertEquals("?? d.txt", git(repo, "status", "--porcelain"));
    }

    // selects the file's row in the first table that passes the test and lists it, as a click does
    boolean select(Predicate<Table> which, String name) {
        // Searches the widget tree again on each call, so a retry sees rows added since. It
        // returns false while no matching row exists.
        return find(shell, new ArrayList<>()).stream().filter(c -> c instanceof Table && which.test((Table) c)).flatMap(c -> Arrays.stream(((Table) c).getItems()))
                .filter(i -> IntStream.range(0, 9).anyMatch(k -> name.equals(i.getText(k)))).findFirst().map(i -> {
                    i.getParent().setSelection(i);
                    i.getParent().notifyListeners(SWT.Selection, new Event());
                    return true;
                }).orElse(false);
    }

    @Test
    void withoutUserNameTheCommitStopsWithoutEmailItGoesOnWhenAllowed() throws Exception {
        git(repo, "add", "a.txt");
        // An empty user.name makes the commit stop and offer to open the repository settings.
        git(repo, "config", "user.name", "");
        commit("text0:no name", "Commit", "Open Repository Settings");
        // The button ran the settings callback once, and no commit was made.
        assertEquals(1, settingsOpened);
        assertEquals("first", log("%s"));
        git(repo, "config", "user.name", "Ann");
        git(repo, "config", "user.email", "");
        // With a name but no email, the dialog offers to continue, and the commit goes ahead.
        commit("text0:no email", "Commit", "Continue Without Email-Address");
        // Subjects come newest first.
        waitFor(() -> log("%s").equals("no email\nfirst"));
    }

    @Test
    void identityDialogWritesTheGlobalIdentity() throws Exception {
        final String home = System.getProperty("user.home");
        // Redirecting user.home makes the dialog's global identity land in tmp/.gitconfig; the
        // answers are queued before open so the timer can fill the dialog.
        System.setProperty("user.home", tmp.toString());
        answer(new ArrayDeque<>(List.of("text0:Bo Bar", "text1:bo@example.com", "OK")));
        new IdentityDialog(new UiContext(shell)).open();
        System.setProperty("user.home", home);
        final String file = tmp.resolve(".gitconfig").toString();
        // Reads both values back from that file alone with config -f.
        assertEquals("Bo Bar bo@example.com", git(tmp, "config", "-f", file, "user.name") + " " + git(tmp, "config", "-f", file, "user.email"));
    }

    /**
     * Starts the Commit action and returns once every answer is used up, which can be before the
     * commit ends; callers therefore wait on the log.
     */
    void commit(String... answers) throws Exception {
        final Deque<String> steps = new ArrayDeque<>(List.of(answers));
        answer(steps);
        // The last argument is the settings callback, counted in settingsOpened.
        final CommitController controller = new CommitController(window, window.getGitContext(), new AmendSupport(), null, () -> settingsOpened++);
        new AbortActionFactory("Commit", new CommitAction(null, window, new CommitMessages(window.getViewSettings()), controller)).create(window.getContext()).run();
        // answer consumes steps from this same deque.
        waitFor(steps::isEmpty);
    }

    // "text<i>:value" fills the i-th text field of the dialogs, "check:label" ticks a check box, "label" presses a button
    void answer(Deque<String> steps) {
        // Runs 100 ms later and looks only at shells other than the main window, in the order find
        // collects their controls.
        display.timerExec(100, () -> {
            final List<Control> controls = new ArrayList<>();
            Arrays.stream(display.getShells()).filter(s -> s != shell).forEach(s -> find(s, controls));
            final List<Control> texts = controls.stream().filter(c -> c instanceof Text).toList();
            Button press = null;
            // Handles steps in order until a button press is chosen or a step cannot be carried
            // out yet.
            while (press == null && !steps.isEmpty()) {
                final String step = steps.peek(), label = step.replaceFirst("^check:", "");
                // Labels are compared with the mnemonic "&" removed.
                final Button button = (Button) controls.stream().filter(c -> c instanceof Button && label.equals(((Button) c).getText().replace("&", ""))).findFirst().orElse(null);
                if (step.startsWith("text") && texts.size() > step.charAt(4) - '0') {
                    ((Text) texts.get(step.charAt(4) - '0')).setText(step.substring(6));
                }
                else if (button == null || step.startsWith("text")) {
                    // The field or button is not there yet: the step stays queued and a later
                    // timer tries it again.
                    break;
                }
                else if (step.startsWith("check:")) {
                    button.setSelection(true);
                }
                else {
                    press = button;
                }
                // A step is removed only after it has been carried out.
                steps.pop();
            }
            // A press, or a step that had to wait, leaves steps behind, so another timer is set.
            if (!steps.isEmpty()) {
                answer(steps); // before the press: it may open the next dialog at once
            }
            if (press != null) {
                press.notifyListeners(SWT.Selection, new Event());
            }
        });
    }

    /**
     * Depth-first, each parent before its children; this order decides which field "text<i>"
     * means.
     */
    static List<Control> find(Composite parent, List<Control> found) {
        for (Control child : parent.getChildren()) {
            found.add(child);
            if (child instanceof Composite) {
                find((Composite) child, found);
            }
        }
        return found;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Dispatches events until the condition holds, failing the test after fifteen seconds.
     */
    void waitFor(Condition condition) throws Exception {
        final long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                // This 10 ms timer makes sure display.sleep wakes up, so the condition is checked
                // again.
                display.timerExec(10, () -> {});
                display.sleep();
            }
        }
    }

    /**
     * One line per commit, newest first, in the given format.
     */
    String log(String format) throws Exception {
        return git(repo, "log", "--format=" + format);
    }
}
