/*
 * Starts the whole application by reflection, pushes main to a bare origin, and drives the
 * push-for-review action of the Branches view on origin/main. The action stays disabled while the
 * commit-msg hook lacks the review tool's marker line and becomes enabled once the hook has it.
 * The test then answers the push dialog with a topic and checks that origin received a refs/for
 * ref for the new commit while its main branch did not move. The @AfterEach method disposes every
 * shell the application opened.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Remote > Push to Gerrit... on the remote branch selected in the Branches view; "origin" is a bare repository
class GerritPushTest {
    @TempDir
    Path tmp;
    Display display;

    @AfterEach
    void close() {
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void pushForReviewGoesToRefsForTheBranchWithTheTopicOnlyWhenTheCommitMsgHookIsGerrits() throws Exception {
        // setAccessible lets the test call start whatever its access. It is invoked with a null
        // receiver and returns the application's Display.
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        // The first shell of the started application is taken as the main window.
        MainWindow window = MainWindow.of(display.getShells()[0]);
        Path origin = Files.createDirectories(tmp.resolve("o.git"));
        git(origin, "init", "-q", "--bare", "-b", "main");
        Path repo = GitTestRepos.repository(tmp.resolve("r"));
        git(repo, "remote", "add", "origin", "file://" + origin);
        git(repo, "push", "-q", "-u", "origin", "main");
        BranchesView view = new BranchesView(new Shell(display), window.getSettings().getDiffSource().getConfig(), window.getUiContext());
        FactoryAction action = view.addAction(new GerritPushFactory(window));
        // A hook without the marker line, so the action must stay disabled.
        Files.writeString(repo.resolve(".git/hooks/commit-msg"), "#!/bin/sh\n# not the review hook\n");
        // A BranchJobsTest instance serves as a helper for selecting branches, answering dialogs
        // and waiting, once its fields are filled by hand.
        BranchJobsTest selector = new BranchJobsTest();
        selector.display = display;
        selector.view = view;
        selector.repo = repo;
        selector.window = window;
        selector.select("origin/main");
        action.update();
        assertFalse(action.isEnabled(), "no Gerrit without Gerrit's commit-msg hook");

        Files.writeString(repo.resolve(".git/hooks/commit-msg"), "#!/bin/sh\n# From Gerrit Code Review 3.9\n");
        // The empty commit puts HEAD one ahead of origin/main, and that commit is what the push
        // should send.
        git(repo, "commit", "-q", "--allow-empty", "-m", "for review");
        selector.select("origin/main");
        action.update();
        assertTrue(action.isEnabled());
        // Queues the dialog answers, first the topic and then OK; the returned deque holds the
        // answers not yet used.
        Deque<String> left = selector.answer("=topic1", "OK");
        action.start();
        // Waits until both answers are used and origin has some refs/for ref.
        selector.waitFor(() -> left.isEmpty() && !git(origin, "for-each-ref", "refs/for").isEmpty());
        assertEquals(git(repo, "rev-parse", "HEAD").trim() + " refs/for/main/topic1",
                     git(origin, "for-each-ref", "--format=%(objectname) %(refname)", "refs/for").trim());
        // Origin's main must still point at the first pushed commit, HEAD~, because a push for
        // review only creates the refs/for ref.
        assertEquals(git(repo, "rev-parse", "HEAD~").trim(), git(origin, "rev-parse", "main").trim(), "the branch itself stays");
    }
}
