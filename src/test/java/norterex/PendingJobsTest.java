/*
 * Drives three actions through the fixtures of HistoryJobsTest and LogFileJobsTest: rewording a
 * commit, pushing by dropping a branch on its remote branch, and checking out a remote branch from
 * the Log. Each fixture is pointed at this test's temporary directory, started, and closed in
 * finally. Each test first gives the fixture's repository an origin that holds main, so the
 * commits made before that count as pushed.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// Edit Commit Message through EditMessageAction, Push by drop (GerritPushJob), Check Out from the Log (BranchCheckoutAction); "origin" is a bare repository
class PendingJobsTest {
    @TempDir
    Path tmp;

    /**
     * Creates a bare repository in o.git, registers it as origin and pushes main with -u, so main
     * tracks origin/main.
     */
    Path origin(Path repo) throws Exception {
        final Path origin = Files.createDirectories(tmp.resolve("o.git"));
        git(origin, "init", "-q", "--bare", "-b", "main");
        git(repo, "remote", "add", "origin", "file://" + origin);
        git(repo, "push", "-q", "-u", "origin", "main");
        return origin;
    }

    @Test
    void rewordOfAPushedCommitAsksFirstThenChangesTheMessage() throws Exception {
        final HistoryJobsTest h = new HistoryJobsTest();
        h.tmp = tmp;
        h.start();
        try {
            origin(h.repo);
            h.commit("e.txt", "e"); // not pushed: no confirmation
            h.run(new RewordFactory(h.window), List.of("HEAD"), "=E2", "Edit");
            h.waitFor("E2 d c b first", h::log);
            // HEAD~2 is a commit already on origin, so the dialog titled "Edit Commit Message" is
            // answered first. The rewritten history keeps the later messages, E2 and d, unchanged.
            h.run(new RewordFactory(h.window), List.of("HEAD~2"), "Edit Commit Message", "=C2\n\nbody", "Edit");
            h.waitFor("E2 d C2 b first", h::log);
            assertEquals("body", git(h.repo, "log", "-1", "--format=%b", "HEAD~2"));
        } finally {
            h.close();
        }
    }

    @Test
    void localBranchDroppedOnItsRemoteBranchIsPushedThere() throws Exception {
        final LogFileJobsTest l = new LogFileJobsTest();
        l.tmp = tmp;
        l.start();
        try {
            final Path origin = origin(l.repo);
            l.commit("n.txt", "new");
            // side points at main's commit but is created from a local branch, so it gets no
            // upstream; dropping it on origin/main must not offer a push there.
            git(l.repo, "branch", "side");
            final DropHandler drop = new DropHandler(new Shell(l.display), l.window, () -> false, new RefsModel() {
            });
            final GerritContext onOrigin = new GerritContext(l.id("origin/main"), BranchName.ofRemote("origin", "main"), ConflictSides.EMPTY, false);
            assertFalse(titles(drop.collectRefOperations(l.drag("side"), onOrigin, l.state())).contains("Push 'side' to 'origin/main'"), "not side's remote branch");
            final List<DropOperation> ops = drop.collectRefOperations(l.drag("main"), onOrigin, l.state());
            // The operation is found by its title among the others the drop offers. The wait ends
            // once origin's main equals the local one.
            ops.get(titles(ops).indexOf("Push 'main' to 'origin/main'")).execute();
            l.waitFor(() -> git(origin, "rev-parse", "main").equals(git(l.repo, "rev-parse", "main")));
            assertEquals(git(l.repo, "rev-parse", "main"), git(l.repo, "rev-parse", "origin/main"));
        } finally {
            l.close();
        }
    }

    @Test
    void checkOutOfARemoteBranchFromTheLogDetachesHeadAtItsCommitAndSelectsIt() throws Exception {
        final LogFileJobsTest l = new LogFileJobsTest();
        l.tmp = tmp;
        l.start();
        try {
            final Path origin = origin(l.repo);
            git(l.repo, "checkout", "-q", "-b", "topic");
            l.commit("t.txt", "t");
            git(l.repo, "push", "-q", "origin", "topic");
            git(l.repo, "checkout", "-q", "main");
            final LogWindow log = LogWindow.of(WindowOpener.open(l.window.getUiContext(), Category.log));
            // The context names origin/topic. The wait also needs the Log to have a context whose
            // selection is topic's commit.
            new BranchCheckoutFactory(l.window, log).create(revision(l, BranchName.ofRemote("origin", "topic"))).run();
            l.waitFor(() -> l.id("HEAD").equals(l.id("origin/topic")) && log.getContext() != null && l.id("topic").equals(log.getContext().getSelection().getCommitId()));
            // --abbrev-ref prints "HEAD" only for a detached HEAD.
            assertEquals("HEAD", git(l.repo, "rev-parse", "--abbrev-ref", "HEAD"));
            assertEquals(git(origin, "rev-parse", "topic"), git(l.repo, "rev-parse", "HEAD"));
        } finally {
            l.close();
        }
    }

    // the selection of a view showing the ref (as the Branches view or Log hand it to BranchCheckoutAction)
    ActionContext revision(LogFileJobsTest l, BranchName ref) {
        final RevisionSelection selection = new RevisionSelection(new RepoKey(l.repo), List.of(), new RevisionRef(ref, false, false), null);
        // Answers by method name through a proxy implementing both interfaces; every other method
        // returns null.
        return (ActionContext) new HistoryJobsTest().proxy(m -> switch (m) {
            case "getRepoRef" -> new RepoRef(l.repo);
            case "getContext" -> l.state();
            case "getRevisionSelection" -> selection;
            case "isValid" -> true;
            default -> null;
        }, ActionContext.class, SelectionModel.class);
    }

    List<String> titles(List<DropOperation> ops) {
        // Null entries map to an empty title so positions stay aligned with ops, letting indexOf
        // pick the operation to execute.
        return ops.stream().map(op -> op == null ? "" : op.getTitle()).toList();
    }
}
