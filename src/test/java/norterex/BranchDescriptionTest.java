/*
 * Drives the running application end to end, from a branch description to a commit. It starts the
 * app by reflection and prepares a repository with a description on main and a staged file. It
 * opens the Log window from the Window menu and applies the description to the main row through
 * the table's context menu. Then it opens Local > Commit..., while a timer reads the Commit
 * dialog's text and presses Commit. The test passes once git's latest message and the dialog's
 * text both equal the description without its trailing newline.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// G5.8: the Log's "Use Branch Description as Commit Message", then Local > Commit... in the main window (issue 24)
class BranchDescriptionTest {
    @TempDir
    Path tmp;
    /**
     * Assigned from the value returned by the start method; every helper pumps this display, and
     * close() disposes all of its shells.
     */
    Display display;

    @AfterEach
    void close() {
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void branchDescriptionBecomesTheCommitDialogsMessage() throws Exception {
        // The start method is looked up, made accessible and invoked statically with an empty
        // argument array; it returns the Display that holds the main window.
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        // The main window is the first shell MainWindow.of recognises; orElseThrow fails the test
        // if none was opened.
        Shell main = Arrays.stream(display.getShells()).filter(s -> MainWindow.of(s) != null).findFirst().orElseThrow();
        Path repo = GitTestRepos.repository(tmp.resolve("r"));
        git(repo, "config", "user.name", "Ann");
        git(repo, "config", "user.email", "ann@example.com");
        git(repo, "config", "branch.main.description", "Parser fixes\n\nfor the 2.0 release\n");
        // A staged change, so the commit has something to record.
        Files.writeString(repo.resolve("a.txt"), "b\n");
        git(repo, "add", "a.txt");
        assertTrue(MainWindow.of(main).openRepository(repo));
        // The third item of the Window menu is taken to open the Log window, so reordering that
        // menu changes what this selects.
        menuBar(main, "&Window").getItems()[2].notifyListeners(SWT.Selection, new Event());
        Shell log = Arrays.stream(display.getShells()).filter(s -> LogWindow.of(s) != null).findFirst().orElseThrow();
        Table commits = (Table) LogJobsTest.all(log).stream().filter(c -> c instanceof Table).findFirst().orElseThrow();
        // Log rows load in the background, so events are pumped until some row's second column
        // shows the [main] label.
        waitFor(() -> Arrays.stream(commits.getItems()).anyMatch(i -> i.getText(1).contains("[main]")));
        commits.select(Arrays.stream(commits.getItems()).map(i -> i.getText(1)).toList().indexOf("[main] first"));
        // Selecting programmatically fires no listeners, so a Selection event is sent for the
        // context menu to act on the chosen row.
        commits.notifyListeners(SWT.Selection, new Event());
        menu(commits.getMenu(), "Use Branch Description as Commit Message");
        String[] message = {null};
        // The timer is set before the menu call, because opening the dialog may not return until
        // it closes; it retries every 200 ms until a shell with a Commit button exists.
        display.timerExec(500, new Runnable() { // the Commit dialog starts with the description: commit it as it is
            public void run() {
                Shell dialog = Arrays.stream(display.getShells()).filter(s -> LogJobsTest.all(s).stream().anyMatch(c -> c instanceof Button b && b.getText().replace("&", "").equals("Commit"))).findFirst().orElse(null);
                if (dialog == null) {
                    display.timerExec(200, this);
                    return;
                }
                // The first Text control found in the dialog is taken to be the message field.
                message[0] = LogJobsTest.all(dialog).stream().filter(c -> c instanceof Text).map(c -> ((Text) c).getText()).findFirst().orElseThrow();
                LogJobsTest.all(dialog).stream().filter(c -> c instanceof Button b && b.getText().replace("&", "").equals("Commit")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
            }
        });
        menu(menuBar(main, "&Local"), "Commit...");
        waitFor(() -> git(repo, "log", "-1", "--format=%B").equals("Parser fixes\n\nfor the 2.0 release"));
        // Carriage returns are stripped because a Text widget can report CRLF line ends on some
        // platforms.
        assertEquals("Parser fixes\n\nfor the 2.0 release", message[0].replace("\r", ""));
    }

    static Menu menuBar(Shell shell, String text) {
        return Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow().getMenu();
    }

    /**
     * Sends Show so the menu can refresh its items, then finds the item by its exact label; the
     * failure message lists the labels that are present. It re-sends Show until the item is
     * enabled, then selects it.
     */
    void menu(Menu menu, String text) throws Exception {
        menu.notifyListeners(SWT.Show, new Event());
        MenuItem item = Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text)).findFirst()
                              .orElseThrow(() -> new AssertionError(text + " not in " + Arrays.stream(menu.getItems()).map(MenuItem::getText).toList()));
        waitFor(() -> { menu.notifyListeners(SWT.Show, new Event()); return item.isEnabled(); });
        item.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Each round dispatches one UI event, or sleeps 10 ms when none is queued, until the condition
     * holds; it fails with "timed out" after 15 seconds.
     */
    void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }
}
