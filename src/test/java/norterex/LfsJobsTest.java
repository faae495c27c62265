/*
 * Starts the whole application through its controller's start method, then opens a fresh git
 * repository in the main window, with a bare origin and lfs.url pointing at an LfsStandIn. Each
 * test drives actions from the LFS menu's factories. run schedules a repeating timer that answers
 * child dialogs from a queue through StashJobsTest.press, and then waits until the queue is empty.
 * waitFor pumps the SWT event loop while it polls a condition for up to fifteen seconds, so jobs
 * and timers both progress on the test thread. Results are checked on disk, with git commands, and
 * through the objects and locks that lfs records.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// the LFS menu's jobs on the main window's repository against the LFS stand-in (lfs.url), their dialogs answered by timers
class LfsJobsTest {
    @TempDir
    Path tmp;
    Display display;
    MainWindow window;
    Path repo;
    LfsStandIn lfs;

    @BeforeEach
    void start() throws Exception {
        // start is reached by reflection and made accessible; it returns the Display, and that
        // Display's first shell is taken as the main window.
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        window = MainWindow.of(display.getShells()[0]);
        repo = GitTestRepos.repository(tmp.resolve("r"));
        git(tmp, "init", "-q", "--bare", "o");
        git(repo, "remote", "add", "origin", "file://" + tmp.resolve("o"));
        lfs = new LfsStandIn();
        git(repo, "config", "lfs.url", lfs.getUrl());
        assertTrue(window.openRepository(repo));
    }

    @AfterEach
    void close() throws Exception {
        // Keeps the event loop running for half a second so pending jobs and timers can settle
        // before the shells are disposed and lfs is closed.
        final long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
        lfs.close();
    }

    @Test
    void trackPushPullThenUntrack() throws Exception {
        run(new LfsInstallFactory(window), window.getContext());
        waitFor(() -> Files.readString(repo.resolve(".git/config")).contains("[filter \"lfs\"]"));
        // StashJobsTest.press consumes the answers in order: first "=*.bin", then "Track".
        run(new LfsTrackFactory(window), window.getContext(), "=*.bin", "Track");
        waitFor(() -> Files.exists(repo.resolve(".gitattributes")));
        assertEquals("*.bin filter=lfs diff=lfs merge=lfs -text", Files.readString(repo.resolve(".gitattributes")).trim());
        Files.writeString(repo.resolve("x.bin"), "large\n");
        git(repo, "add", ".");
        git(repo, "commit", "-qm", "lfs");
        assertEquals("x.bin", git(repo, "lfs", "ls-files", "--name-only"));
        run(new LfsPushFactory(window), window.getContext());
        waitFor(() -> lfs.getObjects().values().stream().anyMatch(data -> new String(data).equals("large\n")));
        // the working tree has the pointer only, the local object is gone: pull fetches it back
        Files.writeString(repo.resolve("x.bin"), git(repo, "cat-file", "-p", "HEAD:x.bin") + "\n");
        deleteAll(repo.resolve(".git/lfs/objects"));
        run(new LfsPullFactory(window), window.getContext());
        waitFor(() -> Files.readString(repo.resolve("x.bin")).equals("large\n"));
        run(new LfsUntrackFactory(window), window.getContext(), "Untrack");
        waitFor(() -> Files.readString(repo.resolve(".gitattributes")).isBlank());
    }

    @Test
    void lockThenUnlock() throws Exception {
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        run(new LfsLockFactory(window), selecting("a.txt"));
        waitFor(() -> lfs.getLockedPaths().equals(Set.of("a.txt")));
        assertTrue(git(repo, "lfs", "locks").startsWith("a.txt"));
        git(repo, "checkout", "a.txt"); // git lfs unlocks unchanged files only
        run(new LfsUnlockFactory(window), selecting("a.txt"));
        waitFor(() -> lfs.getLockedPaths().isEmpty());
    }

    // the Files view's context with the file of that path selected (once the view shows it)
    ActionContext selecting(String path) throws Exception {
        final SelectionModel context = (SelectionModel) window.getContext();
        final List<Object> files = new ArrayList<>();
        // peek fills files with the matching changes on the call that finds them, and that same
        // call ends the wait.
        waitFor(() -> context.getFiles().stream().filter(f -> ((GitFileChange) f).getPath().getPath().equals(path)).peek(files::add).count() > 0);
        // The proxy answers getSelectedFiles with those changes and passes every other call to the
        // window's context, so the factory sees only that file as selected.
        return (ActionContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ActionContext.class, SelectionModel.class},
                (proxy, method, args) -> method.getName().equals("getSelectedFiles") ? files : method.invoke(context, args));
    }

    void run(ActionFactory factory, ActionContext context, String... answers) throws Exception {
        // Answers are taken from the front. Because run waits until all are used, a call with no
        // answers returns as soon as the action has been started.
        final Deque<String> left = new ArrayDeque<>(List.of(answers));
        final Shell main = window.getUiContext().getShell();
        // Every 300 ms the timer presses answers in each shell that has a parent, which means the
        // dialogs. It stops rescheduling, by passing -1, once the answers run out or the main
        // shell is gone.
        display.timerExec(300, new Runnable() {
            public void run() {
                Arrays.stream(display.getShells()).filter(s -> s.getParent() != null).forEach(s -> StashJobsTest.press(s, left));
                display.timerExec(left.isEmpty() || main.isDisposed() ? -1 : 300, this); // a test's answers end with its window
            }
        });
        final Runnable action = factory.create(context);
        // A null action fails the test with the factory's text.
        assertNotNull(action, factory.getText() + " applies");
        action.run();
        waitFor(left::isEmpty);
    }

    static void deleteAll(Path dir) throws Exception {
        try (var paths = Files.walk(dir)) {
            // Reverse order visits children before their directory, so each directory is already
            // empty when it is deleted.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass dispatches one UI event and sleeps 10 ms only when no event was waiting; after
        // fifteen seconds without the condition the test fails with "timed out".
        for (long end = System.currentTimeMillis() + 15000; !holds(condition); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }

    static boolean holds(Callable<Boolean> condition) throws Exception {
        try {
            return condition.call();
        } catch (NoSuchFileException e) { // git lfs is replacing the file
            return false;
        }
    }
}
