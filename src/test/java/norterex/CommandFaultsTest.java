/*
 * Checks behaviour that the main window's git jobs share. It covers the output dialog after a good
 * pull, with its Don't show again and Wrap Long Lines options, and cancelling a fetch whose
 * upload-pack is delayed. It also covers a git executable chosen in the settings, menus of a
 * worktree deleted on disk, the stash rename and worktree removal jobs, and blank fields that keep
 * buttons disabled. Each test starts the app by reflection with a settings directory under the
 * temp folder and opens a fresh repository. Repeating display timers from onShell and answer
 * handle the dialogs, while waitFor pumps events until git or the widgets show the expected state.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.miratra.core.prop.PropBase;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// what every git job of the main window shares (issue 22): the result of a good command, Cancel, Wrap Long Lines, the chosen git,
// errors in events, blank fields; dialogs are answered from timers
class CommandFaultsTest {
    @TempDir
    Path tmp;
    Display display;
    MainWindow window;
    Path repo;

    @BeforeEach
    void start() throws Exception {
        System.setProperty("norterex.settings", Files.createDirectories(tmp.resolve("settings")).toString()); // no flags of earlier runs
        final var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        window = MainWindow.of(display.getShells()[0]);
        assertTrue(window.openRepository(repo = GitTestRepos.repository(tmp.resolve("r"))));
    }

    @AfterEach
    void close() {
        // Clears the two properties the tests set and calls PropBase.resetAll, so values read from
        // them do not carry into the next test.
        System.clearProperty("output.showOnlyIfViewInvisible");
        System.clearProperty("norterex.settings");
        PropBase.resetAll();
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void goodPullIsNoFailure() throws Exception {
        final Path other = withRemote();
        git(repo, "config", "pull.rebase", "false"); // no merge-or-rebase question
        Files.writeString(other.resolve("b.txt"), "b\n");
        git(other, "add", "b.txt");
        git(other, "commit", "-qm", "theirs");
        git(other, "push", "-q");
        // Set to false, then PropBase is reset so the new value applies to this pull.
        System.setProperty("output.showOnlyIfViewInvisible", "false");
        PropBase.resetAll();
        final List<String> seen = new ArrayList<>();
        // Handles the first "Command ..." dialog. It records the title and whether a Don't show
        // again box exists, ticks that box, and turns on Wrap Long Lines from the output's menu.
        // It then records the word-wrap state and closes the dialog.
        onShell(s -> s.getText().startsWith("Command "), s -> {
            final Button dontShow = find(s, Button.class, b -> b.getText().replace("&", "").startsWith("Don't show again"));
            seen.add(s.getText() + (dontShow != null ? ", Don't show again" : ""));
            dontShow.setSelection(true); // holds for the next pull, whose ref-update line has other commit ids
            dontShow.notifyListeners(SWT.Selection, new Event());
            final StyledText output = find(s, StyledText.class, t -> true); // its menu's Wrap Long Lines wraps the output
            output.getMenu().notifyListeners(SWT.Show, new Event());
            final MenuItem wrap = Arrays.stream(output.getMenu().getItems()).filter(i -> i.getText().equals("Wrap Long Lines")).findAny().orElseThrow();
            wrap.setSelection(true);
            wrap.notifyListeners(SWT.Selection, new Event());
            seen.add("wrapped " + output.getWordWrap());
            s.dispose();
        });
        window.getActions().getAction(ActionIds.PULL).start();
        // One dialog adds two entries, so a size of 2 means the handler ran once.
        waitFor(() -> seen.size() == 2);
        assertEquals(List.of("Command Output, Don't show again", "wrapped true"), seen);
        assertEquals("theirs", git(repo, "log", "-1", "--format=%s"));
        Files.writeString(other.resolve("b.txt"), "b2\n");
        git(other, "commit", "-qam", "theirs 2");
        git(other, "push", "-q");
        window.getActions().getAction(ActionIds.PULL).start();
        waitFor(() -> git(repo, "log", "-1", "--format=%s").equals("theirs 2"));
        // After the second pull, two more seconds of pumping must add nothing to seen, showing
        // that the ticked box suppressed the dialog.
        final long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(2, seen.size());
    }

    @Test
    void cancelEndsGitAndItsChildren() throws Exception {
        withRemote();
        // The configured upload-pack sleeps first, so the fetch hangs in a child process whose
        // command line sleeping() can find.
        git(repo, "config", "remote.origin.uploadpack", "sleep 287; git-upload-pack");
        final List<String> pressed = new CopyOnWriteArrayList<>();
        // Presses Cancel on each dialog that holds a progress bar and records its title.
        onShell(s -> find(s, ProgressBar.class, b -> true) != null, s -> {
            pressed.add(s.getText());
            find(s, Button.class, b -> b.getText().equals("Cancel")).notifyListeners(SWT.Selection, new Event());
        });
        window.getActions().getAction(ActionIds.FETCH).start();
        // First waits for the sleeping child to appear, then for Cancel to have been pressed and
        // the child to be gone, which requires Cancel to end git's children too.
        waitFor(CommandFaultsTest::sleeping);
        waitFor(() -> !pressed.isEmpty() && !sleeping());
    }

    @Test
    void gitChosenInThePreferencesRunsTheNextJob() throws Exception {
        withRemote();
        final Path log = tmp.resolve("git.log");
        final Path wrapper = Files.createDirectories(tmp.resolve("bin")).resolve("git");
        // The wrapper appends its arguments to the log, then execs the real git found through git
        // --exec-path, so the log shows which commands went through it.
        Files.writeString(wrapper, "#!/bin/sh\necho \"$@\" >> " + log + "\nexec " + git(tmp, "--exec-path") + "/git \"$@\"\n");
        assertTrue(wrapper.toFile().setExecutable(true));
        final GitExecutableSettings chosen = new GitExecutableSettings(window.getStore());
        // Restored in finally, so later tests run with the git that was set before.
        final Path before = chosen.getGitExecutable();
        try {
            chosen.setGitExecutable(wrapper);
            window.getActions().getAction(ActionIds.FETCH).start();
            waitFor(() -> Files.exists(log) && Files.readString(log).contains("fetch"));
            // OK on the Executables page with a git that is too old: refused, the earlier git stays in use (G2.2)
            final Path old = Files.writeString(tmp.resolve("bin/old"), "#!/bin/sh\necho 'git version 1.8.0'\n");
            assertTrue(old.toFile().setExecutable(true));
            final ExecutablesPage page = new ExecutablesPage(new TaskRunner(), 0, window.getUiContext());
            page.createPanel(new Shell(display));
            // The page loads with the old git as its value, then the setting returns to the
            // wrapper. store must still succeed, and runAfterStore gets an OptionPage with no
            // contents as its dialog context.
            chosen.setGitExecutable(old);
            page.load(chosen, List.of());
            chosen.setGitExecutable(wrapper);
            assertTrue(page.store());
            page.runAfterStore(() -> {}, new DialogContext(new OptionPage(0, "", window.getUiContext()) {
                protected void createContents(Shell shell) {
                }
            }));
            // The wrapper must remain the chosen git after the page has handled the old one.
            waitFor(() -> wrapper.equals(chosen.getGitExecutable()));
        }
        finally {
            chosen.setGitExecutable(before);
        }
    }

    @Test
    void anErrorInAMenuKeepsTheProgramAndTheStashAndWorktreeJobsWork() throws Exception {
        git(repo, "worktree", "add", "-q", tmp.resolve("v").toString()); // deleted on disk while open: its menus open without errors
        window.openRepository(tmp.resolve("v"));
        // Deletes the worktree's files while the window still shows it.
        LfsJobsTest.deleteAll(tmp.resolve("v"));
        final List<String> dialogs = new CopyOnWriteArrayList<>(); // the error dialogs, closed
        // Any internal-error dialog is recorded and closed, so the assertion below can require
        // that none appeared.
        onShell(s -> s.getText().equals("An internal error has been detected!"), s -> {
            dialogs.add(s.getText());
            s.dispose();
        });
        for (MenuItem item : window.getUiContext().getShell().getMenuBar().getItems()) {
            if (List.of("&Repository", "&Local").contains(item.getText())) {
                // Posted with asyncExec, so the Show handlers run during the two-second pump
                // below.
                display.asyncExec(() -> item.getMenu().notifyListeners(SWT.Show, new Event()));
            }
        }
        // Pumps events for two seconds with a condition that only the clock can satisfy.
        final long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(List.of(), dialogs);
        assertFalse(window.getUiContext().getShell().isDisposed());
        // Prune drops the record of the deleted worktree before the window returns to the main
        // repository.
        git(repo, "worktree", "prune");
        window.openRepository(repo);
        Files.writeString(repo.resolve("a.txt"), "changed\n"); // a stash with a blank message is renamed
        // git stash create makes the stash commit without touching any ref, and stash store
        // records it with an empty message.
        git(repo, "stash", "store", "-m", "", git(repo, "stash", "create"));
        // Restores a.txt, so the working tree is clean again.
        git(repo, "checkout", "a.txt");
        // Answers Next, types the new message, then presses Rename.
        answer(new StashRenameFactory(window), "Next", "=renamed", "Rename");
        waitFor(() -> {
            try {
                return git(repo, "stash", "list").equals("stash@{0}: renamed");
            } catch (java.io.IOException e) { // while the job rewrites refs/stash (dropped, not yet stored again)
                return false;
            }
        });
        git(repo, "worktree", "add", "-q", tmp.resolve("w").toString()); // the window leaves the worktree it removes
        window.openRepository(tmp.resolve("w"));
        answer(new RemoveWorktreeFactory(window, new WindowRepositories(window::openRepository)), "Remove");
        // Passes once the worktree directory is gone and the window's repository path is back at
        // repo.
        waitFor(() -> !Files.exists(tmp.resolve("w")) && repo.equals(window.getContext().getRepoRef().getPath()));
    }

    @Test
    void blankFieldsKeepOkDisabled() throws Exception {
        git(repo, "remote", "add", "origin", "file://" + tmp.resolve("x.git"));
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        git(repo, "stash", "push", "-qm", "one");
        final List<String> seen = new ArrayList<>();
        onShell(s -> s.getText().equals("Add Remote"), s -> { // a URL not yet entered
            // Records whether Add is enabled while the URL field is still empty.
            seen.add("Add " + find(s, Button.class, b -> b.getText().replace("&", "").equals("Add")).isEnabled());
            s.dispose();
        });
        window.getActions().getAction(ActionIds.REMOTE_ADD).start();
        waitFor(() -> seen.size() == 1);
        onShell(s -> find(s, Button.class, b -> b.getText().replace("&", "").equals("Rename")) != null, s -> { // a message made blank
            // A single space must count as blank, keeping Rename disabled.
            find(s, Text.class, t -> true).setText(" ");
            seen.add("Rename " + find(s, Button.class, b -> b.getText().replace("&", "").equals("Rename")).isEnabled());
            s.dispose();
        });
        answer(new StashRenameFactory(window), "Next");
        waitFor(() -> seen.size() == 2);
        assertEquals(List.of("Add false", "Rename false"), seen);
    }

    // a clone of the repository pushes to its bare remote, which the repository pulls from
    Path withRemote() throws Exception {
        // The bare clone becomes origin, and after the fetch main tracks origin/main, so pull and
        // fetch have an upstream. The second clone, "other", commits and pushes as the far side.
        git(tmp, "clone", "-q", "--bare", repo.toString(), "remote.git");
        git(repo, "remote", "add", "origin", "file://" + tmp.resolve("remote.git"));
        git(repo, "fetch", "-q", "origin");
        git(repo, "branch", "-q", "-u", "origin/main");
        git(tmp, "clone", "-q", "file://" + tmp.resolve("remote.git"), "other");
        return tmp.resolve("other");
    }

    static boolean sleeping() {
        // Scans the command line of every visible process for the text of the delayed upload-pack;
        // a process with no readable command line counts as empty.
        return ProcessHandle.allProcesses().anyMatch(p -> p.info().commandLine().orElse("").contains("sleep 287"));
    }

    // while the window is open, the action runs on each dialog that matches
    void onShell(Predicate<Shell> matches, Consumer<Shell> action) {
        // Each 100 ms tick handles only the first matching shell that has a parent, so a handler
        // that leaves its shell open sees it again on the next tick. Ticks stop once the main
        // window is disposed.
        final Shell main = window.getUiContext().getShell();
        display.timerExec(100, new Runnable() {
            public void run() {
                Arrays.stream(display.getShells()).filter(s -> !s.isDisposed() && s.getParent() != null && matches.test(s)).findFirst().ifPresent(action);
                display.timerExec(main.isDisposed() ? -1 : 100, this);
            }
        });
    }

    // runs the action on the Files view's context; "=x" types x into the next text field, else presses the button of that label
    void answer(ActionFactory factory, String... answers) throws Exception {
        // Every 300 ms the answers are offered to each shell that has a parent, through
        // StashJobsTest.press; the method returns once every answer has been used.
        final Deque<String> left = new ArrayDeque<>(List.of(answers));
        final Shell main = window.getUiContext().getShell();
        display.timerExec(300, new Runnable() {
            public void run() {
                Arrays.stream(display.getShells()).filter(s -> s.getParent() != null).forEach(s -> StashJobsTest.press(s, left));
                display.timerExec(left.isEmpty() || main.isDisposed() ? -1 : 300, this); // a test's answers end with its window
            }
        });
        // The timer is set before run, because run may not return while its dialog is open.
        factory.create(window.getContext()).run();
        waitFor(left::isEmpty);
    }

    /**
     * A depth-first search that returns the first widget of the type that matches, checking the
     * widget itself before its children, or null.
     */
    static <T extends Widget> T find(Widget w, Class<T> type, Predicate<T> matches) {
        if (type.isInstance(w) && matches.test(type.cast(w))) return type.cast(w);
        for (Control child : w instanceof Composite c ? c.getChildren() : new Control[0]) {
            final T found = find(child, type, matches);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The same 15-second polling loop; a condition that throws ends the test at once, which is why
     * one caller catches IOException.
     */
    void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }
}
