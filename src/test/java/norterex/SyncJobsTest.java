package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// fetch, pull, push, synchronize and background fetch of a clone of a bare repository over file://
class SyncJobsTest {
    @TempDir
    Path tmp;
    Display display;
    MainWindow window;
    Path repo, origin, other;

    @BeforeEach
    void start() throws Exception {
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        window = MainWindow.of(display.getShells()[0]);
        git(origin = Files.createDirectories(tmp.resolve("o.git")), "init", "-q", "--bare", "-b", "main");
        repo = GitTestRepos.repository(tmp.resolve("r"));
        git(repo, "config", "user.name", "Me");
        git(repo, "config", "user.email", "me@example.com");
        git(repo, "remote", "add", "origin", "file://" + origin);
        git(repo, "push", "-q", "-u", "origin", "main");
        git(tmp, "clone", "-q", "file://" + origin, (other = tmp.resolve("other")).toString());
        window.openRepository(repo);
    }

    @AfterEach
    void close() {
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; ) {
            try {
                display.readAndDispatch(); // late refreshes of the disposed window (RepositoryChanges.show does not check)
            } catch (SWTException ignored) {
            }
        }
    }

    @Test
    void fetchThenPullWithMerge() throws Exception {
        final String theirs = remoteCommit("theirs");
        run(new AbortActionFactory("Fetch", new FetchOperation(window, null, SettingsProvider.DEFAULT, null, () -> false, FetchSourceProvider.DEFAULT, OperationMonitor.NONE)));
        waitFor(() -> git(repo, "rev-parse", "origin/main").equals(theirs));
        git(repo, "commit", "-q", "--allow-empty", "-m", "mine");
        git(repo, "config", "pull.rebase", "false");
        run(new PullFactory(window));
        waitFor(() -> git(repo, "log", "-1", "--format=%P").endsWith(theirs));
        assertEquals("mine", git(repo, "log", "-1", "--format=%s", "HEAD^1"));
    }

    @Test
    void pushSendsTheBranch() throws Exception {
        git(repo, "commit", "-q", "--allow-empty", "-m", "mine");
        run(new PushFactory(window));
        waitFor(() -> git(origin, "rev-parse", "main").equals(git(repo, "rev-parse", "HEAD")));
    }

    @Test
    void synchronizePullsThenPushes() throws Exception {
        final String theirs = remoteCommit("theirs");
        git(repo, "commit", "-q", "--allow-empty", "-m", "mine");
        git(repo, "config", "pull.rebase", "true");
        run(new SyncFactory(window));
        waitFor(() -> git(origin, "log", "-1", "--format=%s", "main").equals("mine"));
        assertEquals(theirs, git(origin, "rev-parse", "main~"));
    }

    @Test
    void backgroundFetchRunsWhenEnabled() throws Exception {
        System.setProperty("background.fetch.delay", "1");
        System.setProperty("background.fetch", "true");
        final OpenRepositories open = new OpenRepositories(window);
        final BackgroundFetch fetch = BackgroundFetch.create(open, null, window.getGitContext(), open, new Scheduler("Background Fetch", 200));
        try {
            final String theirs = remoteCommit("theirs");
            waitFor(() -> git(repo, "rev-parse", "origin/main").equals(theirs));
        } finally {
            fetch.stop();
            System.clearProperty("background.fetch");
            System.clearProperty("background.fetch.delay");
        }
    }

    String remoteCommit(String message) throws Exception {
        git(other, "pull", "-q");
        git(other, "commit", "-q", "--allow-empty", "-m", message);
        git(other, "push", "-q", "origin", "main");
        return git(other, "rev-parse", "HEAD");
    }

    void run(ActionFactory factory) throws Exception {
        final FactoryAction action = new FactoryAction(factory, window);
        waitFor(() -> {
            action.update();
            return action.isEnabled();
        });
        action.start();
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }
}
