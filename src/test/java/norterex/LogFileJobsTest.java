/*
 * Starts the whole application, opens a fresh git repository in the main window and runs Log
 * features against it: drop operations on refs and commits, file history, blame, saving a file
 * version, patch export and Git-Flow. run checks the titles a drop menu offers and executes the
 * last one. job runs a command provider through the window's git context. Both then call waitFor,
 * which pumps the event loop until a git or file condition holds. A repeating timer set up in
 * start disposes any Command Failed box and sets failed, which makes waitFor fail the test at
 * once. close sets closed so that timer stops rescheduling.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Callable;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// the Log's file jobs, drop operations and Git-Flow on the main window's job queue
class LogFileJobsTest {
    @TempDir
    Path tmp;
    Display display;
    MainWindow window;
    Path repo;
    boolean failed, closed;

    @BeforeEach
    void start() throws Exception {
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        window = MainWindow.of(display.getShells()[0]);
        window.openRepository(repo = GitTestRepos.repository(tmp.resolve("r")));
        display.timerExec(200, new Runnable() { // a failed job's message box ends the test
            public void run() {
                Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Command Failed")).forEach(s -> {
                    failed = true;
                    s.dispose();
                });
                display.timerExec(closed ? -1 : 200, this);
            }
        });
    }

    @AfterEach
    void close() {
        closed = true;
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void dropMenuChecksOutRebasesResetsMovesRefsAndCherryPicks() throws Exception {
        // topic branches from main and adds b.txt, main then adds c.txt, and side marks main's
        // parent.
        git(repo, "checkout", "-q", "-b", "topic");
        commit("b.txt", "t");
        git(repo, "checkout", "-q", "main");
        commit("c.txt", "m");
        git(repo, "branch", "side", "main~");
        final DropHandler drop = new DropHandler(new Shell(display), window, () -> false, new RefsModel() {
        });
        // A node from ofTarget dropped on topic's commit and label offers only the checkout of
        // topic.
        run(drop.collectRefOperations(List.of(DragNodeFactory.ofTarget(ConflictSides.EMPTY)), on("topic", "topic"), state()), "Check Out 'topic'",
            () -> head().equals("topic"));
        // Dragging topic, now HEAD, onto main offers a reset and a rebase. The rebase is last and
        // runs, leaving topic one commit above main.
        run(drop.collectRefOperations(drag("topic"), on("main", "main"), state()), "Reset HEAD to 'main'|Rebase HEAD to 'main'",
            () -> git(repo, "rev-parse", "topic~").equals(git(repo, "rev-parse", "main")));
        // With no branch on the target, only a reset to the commit is offered. The mixed reset
        // keeps b.txt as an untracked file.
        run(drop.collectRefOperations(drag("topic"), on("main", null), state()), "Reset HEAD to " + RevisionLabels.format(id("main")),
            () -> id("HEAD").equals(id("main")));
        assertEquals("?? b.txt", git(repo, "status", "--porcelain")); // mixed: the file stays
        // side is not checked out, so dropping it on main only moves the ref.
        run(drop.collectRefOperations(drag("side"), on("main", null), state()), "Set 'side' to " + RevisionLabels.format(id("main")),
            () -> id("side").equals(id("main")));
        git(repo, "checkout", "-q", "-b", "pick", "main~");
        // The directory is the root, and findRepository returns the context it is given, so the
        // dragged commit is looked up in this repository.
        final RepositoryAccess source = new RepositoryAccess() {
            public Range getDirectory(boolean innermost) { return Range.ROOT; }
            public RepoKey findRepository(GitFlowContext view) { return view; }
        };
        // main's commit dropped on pick, which starts at main~, offers only the cherry-pick.
        run(new ArrayList<>(drop.collectCommitOperations(List.of(new DraggedCommit(source, id("main"))), new GerritContext(id("pick"), BranchName.of("pick"),
            ConflictSides.EMPTY, true), state())), "Cherry-Pick " + RevisionLabels.format(id("main")) + " to 'pick'",
            () -> git(repo, "log", "-1", "--format=%s").equals("m") && id("HEAD~").equals(id("main~"))); // in the same second as m, the pick is m itself
    }

    @Test
    void historyFollowsARenameAsGitLogFollow() throws Exception { // LogRunner as FileHistoryFactory runs it
        // c.txt is created, renamed to d.txt and then changed, so only a follow of renames reaches
        // the first of these commits.
        commit("c.txt", "c1");
        git(repo, "mv", "c.txt", "d.txt");
        git(repo, "commit", "-q", "-m", "rename");
        commit("d.txt", "c2");
        final List<String> ids = new ArrayList<>();
        try (ConfigFiles files = ConfigFiles.open(repo, null, null)) {
            // Each entry's hash is collected in the order runLog reports it, which must match git
            // log --follow, newest first.
            new LogRunner(FileHistoryFactory.QUERY, RepoOptions.DEFAULT).runLog(Set.of(id("HEAD")), Range.of("d.txt"), true, false, 0, LogMode.DEFAULT, false, files,
                                                                            entry -> ids.add(entry.getId().getHash()), ProgressMonitor2.NONE);
        }
        assertEquals(git(repo, "log", "--follow", "--format=%H", "--", "d.txt"), String.join("\n", ids));
    }

    @Test
    void blameSaveVersionAndExportPatch() throws Exception {
        final String first = git(repo, "rev-parse", "--short", "HEAD");
        Files.writeString(repo.resolve("a.txt"), "a\nb\n");
        git(repo, "commit", "-q", "-am", "second");
        final StyledText[] text = new StyledText[1];
        // The blame job opens a shell titled "Blame - a.txt". The wait also stores that shell's
        // first child, the text, for the checks below.
        job(BlameFactory.blame(new RepoKey(repo), Range.of("a.txt")), () -> Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Blame - a.txt"))
                .map(s -> text[0] = (StyledText) s.getChildren()[0]).findAny().isPresent());
        final String[] lines = text[0].getText().split("\n"); // the root commit is a boundary: ^
        // The first line comes from the root commit, shown as ^ plus its short id; the second
        // comes from the new commit.
        assertTrue(lines[0].startsWith("^" + first) && lines[1].startsWith(git(repo, "rev-parse", "--short", "HEAD")), lines[0]);

        final Path saved = tmp.resolve("out/a-first.txt"); // the version before the commit
        window.getGitContext().submit(new CheckoutFileJob(new FileChange(Range.of("a.txt"), new RevisionSide(id("HEAD")), Range.of("a.txt"), new RevisionSide(id("HEAD~")),
                ChangeKind.MODIFIED, null, null, null, null, null, true, RefKeyPath.keyOf(repo, Range.ROOT)), saved, true, new RepoKey(repo), window.getEnvironment()));
        // git output loses its final newline, hence the added "\n".
        waitFor(() -> Files.exists(saved) && Files.readString(saved).equals(git(repo, "show", "HEAD~:a.txt") + "\n"));
        assertEquals(Files.getPosixFilePermissions(Files.createFile(tmp.resolve("new.txt"))), Files.getPosixFilePermissions(saved)); // the usual mode, not 0400

        // git format-patch writes reference patches for both commits from the root, named 0001 and
        // 0002 after their subjects.
        git(repo, "format-patch", "-q", "-o", tmp.resolve("e").toString(), "--root", "HEAD");
        // The wait ends once the second patch exists; after that, both files must equal git's
        // output exactly.
        job(ExportPatchFactory.export(new RepoKey(repo), List.of(id("HEAD~"), id("HEAD")), tmp.resolve("p")), () -> Files.exists(tmp.resolve("p/0002-second.patch")));
        for (String name : List.of("0001-first.patch", "0002-second.patch")) {
            assertEquals(Files.readString(tmp.resolve("e").resolve(name)), Files.readString(tmp.resolve("p").resolve(name)));
        }
    }

    @Test
    void gitFlowConfiguresStartsAndFinishesAFeature() throws Exception {
        final var key = new RepoKey(repo);
        // configure counts as done once develop exists; the feature prefix is then checked.
        job(GitFlowFactory.configure(key), () -> !git(repo, "branch", "--list", "develop").isEmpty());
        assertEquals("feature/", git(repo, "config", "gitflow.prefix.feature"));
        // An array so the timer can record whether OK was enabled before anything was typed; null
        // means the dialog never appeared.
        final Boolean[] blankOk = {null};
        display.timerExec(300, new Runnable() { // the dialog's own loop runs this
            public void run() {
                // Polls every 100 ms for the Start Feature dialog, because the factory opens it
                // only after this timer has been set.
                final Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.getText().contains("Start Feature")).findFirst().orElse(null);
                if (dialog == null) {
                    display.timerExec(100, this);
                    return;
                }
                blankOk[0] = LogJobsTest.all(dialog).stream().anyMatch(c -> c instanceof Button b && b.getText().replace("&", "").equals("OK") && b.isEnabled());
                // The answers "=f1" and then "OK" are given through StashJobsTest.press.
                StashJobsTest.press(dialog, new ArrayDeque<>(List.of("=f1", "OK")));
            }
        });
        new GitFlowFactory(window, "feature", false).create(window.getContext()).run();
        waitFor(() -> head().equals("feature/f1"));
        assertEquals(false, blankOk[0], "OK stays disabled while the name is blank");
        commit("f.txt", "f");
        // The wait ends when no branch under feature/ remains.
        job(GitFlowFactory.finish(key, "feature", BranchName.of("feature/f1")), () -> git(repo, "branch", "--list", "feature/*").isEmpty());
        assertEquals("develop", head());
        // The merge's first parent is still main's commit, where develop started, so a merge
        // commit was made where a fast-forward was possible.
        assertEquals(git(repo, "rev-parse", "main") + " " + git(repo, "rev-parse", "HEAD^2"), git(repo, "log", "-1", "--format=%P")); // --no-ff
    }

    void commit(String file, String message) throws Exception {
        Files.writeString(repo.resolve(file), message + "\n");
        git(repo, "add", file);
        git(repo, "commit", "-q", "-m", message);
    }

    String head() throws Exception {
        return git(repo, "symbolic-ref", "--short", "HEAD");
    }

    CommitId id(String rev) throws Exception {
        return new CommitId(git(repo, "rev-parse", rev));
    }

    /**
     * A raw List holding one drag node for the branch's tip and name.
     */
    List drag(String branch) throws Exception {
        return List.of(DragNodeFactory.forRef(id(branch), BranchName.of(branch), ConflictSides.EMPTY, null));
    }

    GerritContext on(String commit, String branch) throws Exception {
        // A null branch makes the drop target a bare commit, which changes the operations offered,
        // as the reset cases show.
        return new GerritContext(id(commit), branch == null ? null : BranchName.of(branch), ConflictSides.EMPTY, false);
    }

    /**
     * Read fresh for each drop, after the git commands above have changed the repository.
     */
    GitFlowContext state() {
        return ((SelectionModel) window.getContext()).getContext(false);
    }

    // the menu's titles (nulls are separators); runs the last
    void run(List<DropOperation> menu, String titles, Callable<Boolean> done) throws Exception {
        // The titles are compared joined by "|", so both their order and their count matter. The
        // last operation is executed, and waitFor then checks its effect.
        final List<DropOperation> ops = menu.stream().filter(Objects::nonNull).toList();
        assertEquals(titles, String.join("|", ops.stream().map(DropOperation::getTitle).toList()));
        ops.get(ops.size() - 1).execute();
        waitFor(done);
    }

    void job(CommandProvider job, Callable<Boolean> done) throws Exception {
        window.getGitContext().run(job, new ActionLabel("job"));
        waitFor(done);
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            // A Command Failed box ends the wait at once with "job failed" instead of running out
            // the fifteen seconds.
            assertTrue(System.currentTimeMillis() < end && !failed, failed ? "job failed" : "timed out");
        }
    }
}
