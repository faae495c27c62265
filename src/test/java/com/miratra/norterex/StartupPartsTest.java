/*
 * Exercises start-up and window features on the real SWT display. Each test points settings at a
 * fresh temporary folder, builds repositories with command-line git, starts the application
 * through AppController and drives menus, dialogs and key bindings. answer() handles dialogs: it
 * reschedules itself with timerExec until the dialog shows, then fills in its field and closes it.
 * The ended flag silences answers still queued when a test ends. waitFor pumps events until an
 * asynchronous result appears, for at most 20 seconds.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.ActionBase;
import norterex.ActionIds;
import norterex.ActionLabel;
import norterex.CancelFlag;
import norterex.Category;
import norterex.CommandListener2;
import norterex.CommandProvider;
import norterex.CommandResult;
import norterex.EdtTask;
import norterex.GitCommand2;
import norterex.KeyStroke;
import norterex.MainWindow;
import norterex.RepoKey;

// the parts of the program's start (G1, G14.24, G15): hand-over of a second start, start-up preferences, master password,
// Tools window, Find Action, the message and outgoing views, the debug toolbar actions and the notifications
class StartupPartsTest {
    /**
     * Per-test temporary folder holding the settings folder and the repositories.
     */
    @TempDir
    Path tmp;
    Display display;

    @BeforeEach
    void settings() throws Exception {
        // Created fresh before every test, so each start reads empty settings unless the test
        // writes the file first.
        System.setProperty("norterex.settings", Files.createDirectories(tmp.resolve("settings")).toString());
        display = Display.getDefault();
    }

    boolean ended; // the answers of a test end with it, so that none presses into the next test's dialogs

    @AfterEach
    void close() {
        // Set before the shells go, so timers still queued find it and do nothing.
        ended = true;
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
        System.clearProperty("norterex.settings");
    }

    private Path git(Path dir, String line) throws Exception {
        // Splits the command on spaces, so no argument may contain one. It runs in dir, creating
        // the folder first, and fails on a non-zero exit.
        assertEquals(0, new ProcessBuilder(("git " + line).split(" ")).directory(Files.createDirectories(dir).toFile()).inheritIO().start().waitFor());
        return dir;
    }

    private void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // display.sleep() waits for the next event or timer, and the condition is checked
            // again after each one.
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * A Log shell counts for any repository; a main window counts only if this repository is open
     * in it.
     */
    private boolean shows(Category category, Path repo) {
        return Arrays.stream(display.getShells()).anyMatch(s -> s.getData() == category
                && (category == Category.log || MainWindow.of(s) != null && new RepoKey(repo).equals(MainWindow.of(s).getRepoKey())));
    }

    /**
     * Adds the control and its descendants of the type to found and returns that same list.
     */
    private static <T> List<T> find(Control control, Class<T> type, List<T> found) {
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite composite) {
            Arrays.stream(composite.getChildren()).forEach(child -> find(child, type, found));
        }
        return found;
    }

    private static void select(Shell shell, String menu, String item) {
        final MenuItem bar = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals(menu)).findAny().orElseThrow();
        // The item is matched by the start of its text, so a caller can give just the leading part
        // of a label.
        Arrays.stream(bar.getMenu().getItems()).filter(i -> i.getText().startsWith(item)).findAny().orElseThrow().notifyListeners(SWT.Selection, new Event());
    }

    // closes the dialog titled so once it shows, after typing the text into its field (Enter, or its button)
    private void answer(String title, String text, String button, List<Boolean> mainWindowBefore) {
        // Polls every 200 ms by scheduling this method again until the dialog shows.
        display.timerExec(200, () -> {
            final Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.getText().equals(title) && s.isVisible()).findAny().orElse(null);
            // Checked after the lookup, so a pending answer from a finished test does nothing even
            // if a dialog of the next test has this title.
            if (ended) {
                return;
            }
            if (dialog == null) {
                answer(title, text, button, mainWindowBefore);
                return;
            }
            // Records whether a main window existed when the dialog appeared; the master password
            // test expects false.
            mainWindowBefore.add(Arrays.stream(display.getShells()).anyMatch(s -> s.getData() == Category.main));
            // With text null no field is touched. Otherwise the first Text or Combo in the dialog
            // gets the text.
            final Control field = text == null ? null : find(dialog, Control.class, new ArrayList<>()).stream().filter(c -> c instanceof Text || c instanceof Combo).findFirst().orElseThrow();
            if (field instanceof Text t) {
                t.setText(text);
            }
            else if (field != null) {
                ((Combo) field).setText(text);
            }
            // Confirms 500 ms later, unless the dialog has closed by then.
            display.timerExec(500, () -> {
                if (dialog.isDisposed()) {
                    return;
                }
                if (button == null) {
                    // Simulates Enter with a TRAVERSE_RETURN traverse event on the field.
                    final Event enter = new Event();
                    enter.detail = SWT.TRAVERSE_RETURN;
                    field.notifyListeners(SWT.Traverse, enter);
                }
                else {
                    find(dialog, Button.class, new ArrayList<>()).stream().filter(b -> b.getText().equals(button)).findAny().orElseThrow().notifyListeners(SWT.Selection, new Event());
                }
            });
        });
    }

    @Test
    void aSecondStartHandsItsRepositoryOverAndTheNextStartReopensIt() throws Exception {
        final Path repo = git(tmp.resolve("repo"), "init -q -b main");
        git(repo, "commit -q --allow-empty -m first");
        AppController.start();
        // handOver passes the path to the running instance as a second start would. The main
        // window opening on the repository follows asynchronously.
        assertTrue(AppController.handOver(repo.toString()));
        waitFor(() -> shows(Category.main, repo));
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
        // fresh settings prefer the Log window
        AppController.reopen(AppController.start());
        assertTrue(shows(Category.main, repo) && shows(Category.log, repo));
    }

    @Test
    void theMasterPasswordOfStoredAccountsIsAskedBeforeTheFirstWindow() throws Exception {
        // Stored hosting account settings are what make start-up ask for the master password.
        Files.writeString(tmp.resolve("settings/settings.properties"), "hosting.accounts=1\nhosting.account.0.provider=GitHub\nhosting.account.0.token=t\n");
        final List<Boolean> mainWindowBefore = new ArrayList<>();
        // Queued before start(), so the answer is pending when start-up shows the dialog.
        answer("Master Password", "secret", "OK", mainWindowBefore);
        AppController.start();
        // Exactly one answer happened, and no main window existed at that point.
        assertEquals(List.of(false), mainWindowBefore);
        assertTrue(Arrays.stream(display.getShells()).anyMatch(s -> s.getData() == Category.main));
    }

    @Test
    void findActionToolsWindowViewsDebugActionsAndNotifications() throws Exception {
        // The repository pushes main to a bare origin and then gets one more commit, so exactly
        // one commit is outgoing.
        final Path repo = git(tmp.resolve("repo"), "init -q -b main");
        git(repo, "commit -q --allow-empty -m first");
        git(tmp.resolve("o.git"), "init -q --bare");
        git(repo, "remote add origin " + tmp.resolve("o.git").toUri());
        git(repo, "push -q -u origin main");
        git(repo, "commit -q --allow-empty -m second");
        // The shell that has a MainWindow is picked from all shells after starting on the
        // repository.
        final Shell shell = Arrays.stream(AppController.start(repo.toString()).getShells()).filter(s -> MainWindow.of(s) != null).findAny().orElseThrow();
        final MainWindow window = MainWindow.of(shell);
        // G1.8: Edit > Find Action... finds the Review Perspective by name and runs it on Enter: the Branches view goes
        final Control branches = find(shell, org.eclipse.swt.widgets.Tree.class, new ArrayList<>()).get(0);
        assertTrue(branches.isVisible());
        // No button is given, so the answer types the query and presses Enter.
        answer("Find Action", "review persp", null, new ArrayList<>());
        final List<String> labels = new ArrayList<>();
        // Collects the Find Action dialog's labels 300 ms after scheduling, while the dialog is
        // open.
        display.timerExec(300, () -> Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Find Action"))
                .forEach(s -> find(s, Label.class, new ArrayList<>()).forEach(l -> labels.add(l.getText()))));
        select(shell, "&Edit", "&Find Action...");
        // Running the found action hid the Branches view.
        assertFalse(branches.isVisible());
        assertTrue(labels.contains("Action name:"), labels.toString());
        // G1.7: Window > Tools opens the Tools window with its menus, listing the open repository; selected, it names the title
        select(shell, "&Window", "Tools");
        // The Tools window is the shell whose menu bar has a &Tools menu.
        final Shell tools = Arrays.stream(display.getShells()).filter(s -> s.getMenuBar() != null && Arrays.stream(s.getMenuBar().getItems()).anyMatch(i -> i.getText().equals("&Tools"))).findAny().orElseThrow();
        final org.eclipse.swt.widgets.Table listed = find(tools, org.eclipse.swt.widgets.Table.class, new ArrayList<>()).get(0);
        assertEquals("repo", listed.getItem(0).getText());
        listed.select(0);
        listed.notifyListeners(SWT.Selection, new Event());
        // Selecting the repository puts its name at the start of the window title.
        assertTrue(tools.getText().startsWith("repo - ["), tools.getText());
        // its Tools menu offers the tool kept on Preferences > Tools and runs it on the selected repository
        window.getStore().setString("tools.external", "marker = touch tool-ran.txt");
        final org.eclipse.swt.widgets.Menu toolsMenu = Arrays.stream(tools.getMenuBar().getItems()).filter(i -> i.getText().equals("&Tools")).findAny().orElseThrow().getMenu();
        toolsMenu.notifyListeners(SWT.Show, new Event());
        Arrays.stream(toolsMenu.getItems()).filter(i -> i.getText().startsWith("marker")).findAny().orElseThrow().notifyListeners(SWT.Selection, new Event());
        // The tool runs in the repository folder, where touch creates the marker file.
        waitFor(() -> Files.exists(repo.resolve("tool-ran.txt")));
        window.getStore().setString("tools.external", "broken = /no/such/tool ${repositoryName}"); // a tool that can't start says so
        final List<Boolean> failed = new ArrayList<>();
        // An error dialog titled Tools is expected; the answer adds one entry when it appears and
        // presses OK.
        answer("Tools", null, "OK", failed);
        toolsMenu.notifyListeners(SWT.Show, new Event());
        Arrays.stream(toolsMenu.getItems()).filter(i -> i.getText().startsWith("broken")).findAny().orElseThrow().notifyListeners(SWT.Selection, new Event());
        // Exactly one error dialog was answered before the menu selection returned.
        assertEquals(1, failed.size());
        // G15.3 (Review perspective): the message view shows HEAD's message, the outgoing view the commit not pushed
        select(shell, "&View", window.getActions().getAction(ActionIds.SHOW_OUTGOING_VIEW).getText());
        // HEAD's message, with its trailing newline, in a visible Text.
        assertTrue(find(shell, Text.class, new ArrayList<>()).stream().anyMatch(t -> t.getText().equals("second\n") && t.isVisible()));
        // The one outgoing commit, the unpushed "second".
        assertTrue(find(shell, org.eclipse.swt.widgets.List.class, new ArrayList<>()).stream().anyMatch(l -> l.getItemCount() == 1 && l.getItem(0).endsWith("second")));
        // G15.7: the debug build's service status runs from its key
        answer("Services", null, "OK", new ArrayList<>());
        final List<Shell> services = new ArrayList<>();
        // Records the Services dialog at 150 ms, before the answer polling every 200 ms closes it.
        display.timerExec(150, () -> Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Services")).forEach(services::add));
        // Builds key bindings that map only the service status action to MOD1+J and performs that
        // key; the result must be true.
        assertTrue(window.getActions().createKeyBindings(id -> id == ActionIds.SERVICE_STATUS ? new KeyStroke(SWT.MOD1, 'j') : null, window).perform(new KeyStroke(SWT.MOD1, 'j')));
        assertEquals(1, services.size());
        // G15.8: a job's notice (output view hidden) is in View > Notifications...
        window.getGitContext().run(new CommandProvider() {
            @Override
            public Set getCommandNames() {
                return Collections.singleton("config");
            }

            @Override
            public EdtTask perform(Object environment, GitCommand2 command, CommandListener2 listener, CommandResult result, CancelFlag flag) {
                return null;
            }
        }, new ActionLabel("Set Config").toCommand("The config is set."));
        final ActionBase notifications = window.getActions().getAction(ActionIds.NOTIFICATIONS);
        // Re-evaluates the Notifications action on every poll until the job's notice makes it
        // enabled.
        waitFor(() -> {
            notifications.updateState();
            return notifications.isEnabled();
        });
        // G1.7: the repository leaves the list with its window, and the Tools window's title with it
        shell.dispose();
        // With its main window closed, the repository leaves the list, and the Tools title no
        // longer starts with its name.
        assertFalse(tools.getText().startsWith("repo - ["), tools.getText());
    }
}
