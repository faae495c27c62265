/*
 * Runs the file actions of the main window, such as stage, unstage, move, remove, discard,
 * resolve, the index flag and undo commit, on a fresh repository for each test. Each test checks
 * the effect with git status. run builds the selection from a RepositoryChanges scan and passes it
 * to an action factory through a proxy context. Meanwhile a timer answers the dialogs the action
 * opens from a queue of answers. waitStatus pumps the event loop until the background jobs produce
 * the expected porcelain status.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// the index jobs as the main window runs them (its job queue and dialogs) on files of the Files view's scan
class IndexJobsTest {
    @TempDir
    Path tmp;
    Display display;
    MainWindow window;
    Path repo;

    @BeforeEach
    void start() throws Exception {
        final Method start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        // Here the value that start returns is used as the display, and the main window is taken
        // to be its first shell.
        display = (Display) start.invoke(null, (Object) new String[0]);
        window = MainWindow.of(display.getShells()[0]);
        repo = GitTestRepos.repository(tmp.resolve("r"));
    }

    @AfterEach
    void close() throws Exception {
        // Events are dispatched for half a second before the shells are disposed.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; pump(10)) { // the refresh after the last job
        }
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void stageThenUnstage() throws Exception {
        write("a.txt", "changed\n");
        write("b.txt", "new\n");
        run(new StageFactory(window), "a.txt", "b.txt");
        waitStatus("M  a.txt\nA  b.txt");
        run(new UnstageFactory(window), "a.txt", "b.txt");
        waitStatus("M a.txt\n?? b.txt");
        git(repo, "mv", "a.txt", "c.txt");
        // After git mv, the index holds a rename from a.txt to c.txt.
        run(new UnstageFactory(window), "c.txt"); // a staged rename: its source too
        waitStatus("D a.txt\n?? b.txt\n?? c.txt");
    }

    @Test
    void moveThenRemoveFromIndexOnly() throws Exception {
        write("a.txt", "changed\n");
        // "=b.txt" is typed into the dialog's text field before OK is pressed; only a.txt selects
        // a file.
        run(new MoveFileFactory(window), "a.txt", "=b.txt", "OK");
        waitStatus("RM a.txt -> b.txt");
        run(new RemoveFactory(window), "b.txt", "Remove from Index Only");
        waitStatus("D  a.txt\n?? b.txt");
        run(new MoveFileFactory(window), "b.txt", "=c.txt", "OK"); // untracked: moved on disk
        waitStatus("D  a.txt\n?? c.txt");
        assertEquals("changed\n", Files.readString(repo.resolve("c.txt")));
    }

    @Test
    void discardToHeadDropsStagedAndLocalChanges() throws Exception {
        write("a.txt", "staged\n");
        git(repo, "add", "a.txt");
        write("a.txt", "local\n");
        run(new RevertFactory(window), "a.txt", "Discard to HEAD");
        waitStatus("");
        // The repository's committed content is restored, dropping both the staged and the working
        // change.
        assertEquals("a\n", Files.readString(repo.resolve("a.txt")));
    }

    @Test
    void takeTheirsThenStageResolvesTheConflict() throws Exception {
        git(repo, "checkout", "-qb", "side");
        write("a.txt", "side\n");
        git(repo, "commit", "-qam", "side");
        git(repo, "checkout", "-q", "main");
        write("a.txt", "main\n");
        git(repo, "commit", "-qam", "main");
        // The conflicting merge makes the git helper throw, leaving a.txt unmerged for the resolve
        // action.
        assertThrows(java.io.IOException.class, () -> git(repo, "merge", "side"));
        run(new ResolveFactory(window), "a.txt", "Theirs", "Stage");
        waitStatus("M  a.txt");
        assertEquals("side\n", Files.readString(repo.resolve("a.txt")));
    }

    @Test
    void assumeUnchangedHidesTheChange() throws Exception {
        write("a.txt", "changed\n");
        run(new IndexFlagFactory(window, false), "a.txt");
        waitStatus("");
        // ls-files -v marks an assume-unchanged entry with a lower-case h.
        assertEquals("h a.txt", git(repo, "ls-files", "-v"));
    }

    @Test
    void undoLastCommitKeepsItsChangesStaged() throws Exception {
        write("a.txt", "second\n");
        git(repo, "commit", "-qam", "second");
        // No file names are given, so the selection is empty.
        run(new UndoCommitFactory(window));
        waitStatus("M  a.txt");
        assertEquals("first", git(repo, "log", "--format=%s"));
    }

    void write(String file, String text) throws Exception {
        Files.writeString(repo.resolve(file), text);
    }
    // starts the action on the named files (*.txt) of the scan; then answers its dialogs ("=text" types into the text field)
    void run(ActionFactory factory, String... names) throws Exception {
        // Names ending in .txt and not starting with = select files. All others are dialog answers
        // in order, for example ("a.txt", "=b.txt", "OK") selects a.txt and answers "=b.txt" then
        // "OK".
        final List<String> all = List.of(names);
        final List<GitFileChange> files = new ArrayList<>();
        // Only files the scan reports as changed can be selected, so each test changes its files
        // first.
        new RepositoryChanges(new RepoKey(repo), new RepositoryPool(() -> null, RepositoryConfig.DEFAULT), new TaskRunner(),
                new CommandSettings(new SettingsStore(new ViewSettings(tmp.resolve("s"))))).scan().stream()
                .filter(c -> all.contains(c.getPath().getPath())).forEach(files::add);
        final Deque<String> answers = new ArrayDeque<>(all.stream().filter(n -> !n.endsWith(".txt") || n.startsWith("=")).toList());
        final long end = System.currentTimeMillis() + 10000;
        // Every 200 ms, the dialogs get the next answers. After ten seconds, any dialog still open
        // is disposed and the timer stops; it also stops when the main window is closed.
        display.timerExec(200, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.getParent() != null) {
                        press(shell, answers);
                        if (System.currentTimeMillis() > end) shell.dispose(); // an unexpected dialog
                    }
                }
                if (!window.getUiContext().getShell().isDisposed() && System.currentTimeMillis() <= end) {
                    display.timerExec(200, this);
                }
            }
        });
        // The proxy serves both interfaces: it answers the repository, the file list and whether
        // one file is selected, and returns null for every other method.
        factory.create((ActionContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ActionContext.class, SelectionModel.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getRepoRef" -> new RepoRef(repo);
                    case "getSelectedFiles", "getFiles" -> files;
                    case "isSingleSelection" -> files.size() == 1;
                    default -> null;
                })).run();
    }

    static void press(Control c, Deque<String> answers) {
        // Answers are consumed strictly in order, so a text answer must come before the button of
        // the same dialog.
        if (c.isDisposed() || answers.isEmpty()) return;
        if (c instanceof Text && answers.peek().startsWith("=")) {
            ((Text) c).setText(answers.pop().substring(1));
        }
        else if (c instanceof Button && ((Button) c).getText().replace("&", "").equals(answers.peek())) {
            answers.pop();
            c.notifyListeners(SWT.Selection, null);
        }
        else if (c instanceof Composite) {
            Arrays.stream(((Composite) c).getChildren()).forEach(child -> press(child, answers));
        }
    }

    // git status without the index lock, which the jobs need
    void waitStatus(String expected) throws Exception {
        // Polls the status for up to ten seconds, then asserts, so a mismatch reports the last
        // status.
        for (long end = System.currentTimeMillis() + 10000; !status().equals(expected) && System.currentTimeMillis() < end; pump(10)) {
        }
        assertEquals(expected, status());
    }

    String status() throws Exception {
        return git(repo, "--no-optional-locks", "status", "--porcelain");
    }

    void pump(long sleep) throws Exception {
        // Sleeps only when no event was waiting to be dispatched.
        if (!display.readAndDispatch()) {
            Thread.sleep(sleep);
        }
    }
}
