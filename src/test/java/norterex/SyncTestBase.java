/*
 * Sets up, for each test, the application's display and main window, a bare repository "o.git" as
 * origin, a clone opened in the window, and a second clone "other" that plays another user pushing
 * to origin. Tests drive the window through run and answer. run waits for an action to become
 * enabled and then starts it. answer clicks dialog buttons from a timer, which fires only while
 * something such as waitFor is pumping the SWT event loop. set scopes system properties to one
 * body, and close disposes every shell and then drains the events still queued.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;

import com.miratra.core.prop.PropBase;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

// the main window on a clone (with user Me) of a bare repository over file://, its remote "origin", and a second clone "other"
abstract class SyncTestBase {
    @TempDir
    Path tmp;
    Display display;
    MainWindow window;
    Path repo, origin, other;

    @BeforeEach
    void start() throws Exception {
        // AppController.start is looked up by name and made accessible, then invoked with a null
        // receiver because it is static; the String[] is cast to Object so it is passed as the one
        // varargs argument rather than spread as the argument array.
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        window = MainWindow.of(display.getShells()[0]);
        // -b main names the bare repository's first branch, the one pushed to below and checked
        // out by the clone of other.
        git(origin = Files.createDirectories(tmp.resolve("o.git")), "init", "-q", "--bare", "-b", "main");
        repo = GitTestRepos.repository(tmp.resolve("r"));
        git(repo, "config", "user.name", "Me");
        git(repo, "config", "user.email", "me@example.com");
        git(repo, "remote", "add", "origin", "file://" + origin);
        git(repo, "push", "-q", "-u", "origin", "main");
        // The clone comes after the push, so other starts from the history already on origin.
        git(tmp, "clone", "-q", "file://" + origin, (other = tmp.resolve("other")).toString());
        window.openRepository(repo);
    }

    @AfterEach
    void close() {
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
        // Events are pumped for 300 ms of wall time whether or not any arrive.
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; ) {
            try {
                display.readAndDispatch(); // late refreshes of the disposed window (RepositoryChanges.show does not check)
            } catch (SWTException ignored) {
            }
        }
    }

    /**
     * PropBase.resetAll runs after the properties are set and again after they are cleared, even
     * when body throws. The keys are cleared rather than restored, so any earlier value of the
     * same property is lost.
     */
    void set(Map<String, String> properties, Executable body) throws Throwable {
        properties.forEach(System::setProperty);
        PropBase.resetAll();
        try {
            body.execute();
        } finally {
            properties.keySet().forEach(System::clearProperty);
            PropBase.resetAll();
        }
    }

    void commit(String message) throws Exception {
        git(repo, "commit", "-q", "--allow-empty", "-m", message);
    }

    String remoteCommit(String message) throws Exception {
        // Pulling first keeps other up to date with what repo has pushed; otherwise the push below
        // would not be a fast-forward.
        git(other, "pull", "-q");
        git(other, "commit", "-q", "--allow-empty", "-m", message);
        git(other, "push", "-q", "origin", "main");
        return git(other, "rev-parse", "HEAD");
    }

    /**
     * The enabled state is polled through waitFor, so the event loop keeps running and the test
     * fails after 15 s if the action never becomes enabled.
     */
    void run(ActionFactory factory) throws Exception {
        final FactoryAction action = new FactoryAction(factory, window);
        waitFor(() -> {
            action.update();
            return action.isEnabled();
        });
        action.start();
    }

    // presses these buttons in turn in the dialogs that open
    void answer(String... labels) {
        // The deque is shared by every tick of the timer; each matched button pops one label, so
        // labels are answered strictly in order.
        final Deque<String> left = new ArrayDeque<>(List.of(labels));
        final Shell main = window.getUiContext().getShell();
        display.timerExec(300, new Runnable() {
            public void run() {
                // Only shells with a parent, that is dialogs, are searched, so buttons of the main
                // window are never pressed.
                Arrays.stream(display.getShells()).filter(s -> s.getParent() != null).forEach(s -> press(s, left));
                // In SWT a negative delay cancels the timer instead of rescheduling it.
                display.timerExec(left.isEmpty() || main.isDisposed() ? -1 : 300, this); // a test's answers end with its window
            }
        });
    }

    static void press(Control c, Deque<String> left) {
        if (c.isDisposed()) {
            return;
        }
        if (c instanceof Button && !left.isEmpty() && ((Button) c).getText().replace("&", "").equals(left.peek())) {
            left.pop();
            ((Button) c).setSelection((c.getStyle() & SWT.CHECK) == 0 || !((Button) c).getSelection()); // a check box is clicked: toggled
            // setSelection sends no Selection event in SWT, so the listeners are notified by hand
            // to act like a real click.
            c.notifyListeners(SWT.Selection, null);
        } else if (c instanceof Composite) {
            Arrays.stream(((Composite) c).getChildren()).forEach(child -> press(child, left));
        }
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        // When the condition is false and readAndDispatch handled no event, the loop sleeps 10 ms;
        // when it handled one, it loops again at once. The deadline is checked only after a false
        // result.
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }
}
