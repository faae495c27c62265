/*
 * Drives RepositoryRefresh against real git repositories in a temp folder and polls its model
 * until the expected state appears. The first test waits for a listener call and a clean model. It
 * then edits a.txt on disk and waits for the change to show, with no further refreshAll call. The
 * second test scans a repository that holds both a nested repository and a submodule, then flips
 * the refresh.scanIntoSubmodules system property to make the submodule's state appear and then
 * vanish. waitFor keeps the SWT event loop running, so results dispatched to the display thread
 * can arrive.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import com.miratra.core.prop.PropBase;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RefreshTest {
    @TempDir
    Path tmp;

    @Test
    void aFileChangedOnDiskShowsInTheRefreshedModel() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        try (RepositoryRefresh refresh = open(repo)) {
            // A one-element array lets the lambda count listener calls; the model is read only
            // after at least one call.
            final int[] fired = new int[1];
            refresh.addListener(nodes -> fired[0]++);
            refresh.refreshAll();
            waitFor(() -> fired[0] > 0 && refresh.getModel() != null);
            assertFalse(Commit.hasChanges(refresh.getModel()));
            Files.writeString(repo.resolve("a.txt"), "changed\n");
            waitFor(() -> Commit.hasChanges(refresh.getModel()));
            assertNotNull(refresh.getModel().getEntry(Range.of("a.txt")).getWorkingTreeStatus());
        }
    }

    @Test
    void nestedRepositoryAndSubmoduleAreFoundAndTheSubmoduleScanned() throws Exception {
        final Path top = GitTestRepos.repository(tmp.resolve("top"));
        GitTestRepos.repository(top.resolve("nested/inner"));
        GitTestRepos.repository(tmp.resolve("sub"));
        GitTestRepos.git(top, "-c", "protocol.file.allow=always", "submodule", "add", "-q", "../sub", "modules/sub");
        GitTestRepos.git(top, "commit", "-q", "-m", "sub");
        Files.writeString(top.resolve("modules/sub/a.txt"), "changed\n");
        final RepositoryRef ref = new RepositoryRef(top);
        final Range sub = Range.of("modules/sub");
        try (RepositoryRefresh refresh = open(top)) {
            new RepoScanTask(refresh.getNode(), new RepoScanSettings(ref, 3), new TaskRunner(), new TreeSource(), new UiContext(null)).perform();
            // At least two are expected, the submodule and the nested repository; the relative
            // paths are sorted, so the order in which they were found does not matter.
            waitFor(() -> ref.getNested().size() >= 2);
            assertEquals(List.of(Path.of("modules/sub"), Path.of("nested/inner")),
                    ref.getNested().stream().map(found -> top.relativize(found.getPath())).sorted().collect(Collectors.toList()));
            refresh.refreshAll();
            waitFor(() -> refresh.getModel() != null && refresh.getModel().getState(sub) != null && refresh.getModel().getState(sub).getFlag());
            // resetAll after setting the property makes the new value be read again; the finally
            // block clears both, so later tests see the default.
            System.setProperty("refresh.scanIntoSubmodules", "false");
            PropBase.resetAll();
            refresh.refreshAll();
            waitFor(() -> refresh.getModel().getState(sub) == null);
        }
        finally {
            System.clearProperty("refresh.scanIntoSubmodules");
            PropBase.resetAll();
        }
    }

    private CommandSettings commands() {
        return new CommandSettings(new SettingsStore(new ViewSettings(tmp.resolve("settings"))));
    }

    private RepositoryRefresh open(Path repo) throws Exception {
        // Creates or fetches the default display on the test thread, the same one waitFor pumps.
        Display.getDefault();
        final RepositoryPool pool = new RepositoryPool(() -> null, RepositoryConfig.DEFAULT);
        return new RepositoryRefresh(repo, pool, RepoLocator.create(null), new SharedClientEnvironmentFactory(new GitEnvironmentCreator(
                GitTestRepos.runner(), pool), false, new UiContext(null)), commands(), new ViewSettings(tmp.resolve("settings")));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 seconds; when no SWT event is pending it sleeps 20 ms instead of
        // spinning.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }
}
