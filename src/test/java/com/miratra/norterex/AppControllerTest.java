/*
 * Drives the running application through its SWT widgets. Each test starts it with
 * AppController.start(), finds menus, tables, trees and text by walking the widget tree, fires
 * events directly and pumps the display until asynchronous work shows. Every shell is disposed
 * after each test so the next start sees no leftover windows. Two tests build real repositories in
 * temporary folders with the git command line, so git must be on the PATH.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.ActionLabel;
import norterex.BuildInfo;
import norterex.CancelFlag;
import norterex.Category;
import norterex.CommandListener2;
import norterex.CommandProvider;
import norterex.CommandResult;
import norterex.ConfigCommand;
import norterex.EdtTask;
import norterex.GitCommand2;
import norterex.GitProcessRunner;
import norterex.MainWindow;
import norterex.RepoKey;
import norterex.SystemDetailsFeedback;
import norterex.TaskRunner;

class AppControllerTest {
    /**
     * The display returned by start(); used by the tests, the helpers and teardown.
     */
    private Display display;

    @BeforeEach
    void start() {
        display = AppController.start();
    }

    @AfterEach
    void closeWindows() {
        // Disposing every shell, dialogs included, keeps the count of top-level windows right for
        // the next test.
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void startOpensTheMainWindowWithItsMenu() {
        // Top-level windows only, since dialogs have a parent shell.
        final Shell[] shells = Arrays.stream(display.getShells()).filter(s -> s.getParent() == null).toArray(Shell[]::new);
        assertEquals(1, shells.length);
        assertEquals(Category.main, shells[0].getData());
        // The menu bar titles joined with ", ", mnemonic ampersands included.
        assertEquals("&File, &Edit, &View, &Local, &Branch, &Remote, &Stash, &Repository, &Hosting, &Window, &Help", Arrays.stream(shells[0].getMenuBar().getItems()).map(MenuItem::getText).reduce((a, b) -> a + ", " + b).orElse(""));
        assertNotNull(shells[0].getImages()[0]);
    }

    // Help > Send Feedback's system details name the licence in force (none here)
    @Test
    void feedbackDetailsNameTheLicenceInForce() {
        final String mail = new SystemDetailsFeedback("license.Type", new BuildInfo("1.2", 34), new TaskRunner(), null, null).getMailtoUrl();
        // The mailto text is URL-encoded, so the expected fragment is matched in that form; the
        // whole URL is the failure message.
        assertTrue(mail.contains("license.Type%3A%20NONE%0Alicense.LicenseCount%3A%200%0Alicense.SupportUntil%3A%20%0Alicense.Email%3A%20%0Alicense.Id%3A%20%0A"), mail);
    }

    @Test
    void windowMenuOpensANewWindowAndTheLogWindow() {
        // The Window menu's items. Their enabled state is recomputed when the menu gets SWT.Show.
        final MenuItem[] items = Arrays.stream(display.getShells()[0].getMenuBar().getItems()).filter(i -> i.getText().equals("&Window")).findFirst().orElseThrow().getMenu().getItems();
        select(items, "New Window");
        assertEquals(2, Arrays.stream(display.getShells()).filter(s -> s.getParent() == null).count());
        items[0].getParent().notifyListeners(SWT.Show, new Event()); // a window without a repository has no Log
        assertFalse(Arrays.stream(items).filter(i -> i.getText().equals("Log")).findFirst().orElseThrow().getEnabled());
        select(items, "Log");
        // Even when its listener is fired directly, the disabled Log item opens no Log shell.
        assertEquals(0, Arrays.stream(display.getShells()).filter(s -> s.getData() == Category.log).count());
    }

    @Test
    void jobCommandsShowInTheOutputViewAndClearEmptiesIt(@TempDir Path repo) throws Exception {
        // The repository whose config the job writes; the wait below checks its .git/config for
        // the value.
        new ProcessBuilder("git", "init", "-q", repo.toString()).start().waitFor();
        final MainWindow window = MainWindow.of(display.getShells()[0]);
        // Runs a job through the window's git context. Its perform writes norterex.test=yes into
        // the repository config with a git process, reporting through the command's monitor.
        window.getGitContext().run(new CommandProvider() {
            @Override
            public Set getCommandNames() {
                return Collections.singleton("config");
            }

            @Override
            public EdtTask perform(Object environment, GitCommand2 command, CommandListener2 listener, CommandResult result, CancelFlag flag) throws norterex.GitException2 {
                new ConfigCommand(new RepoKey(repo), new GitProcessRunner(null, new TaskRunner())).setConfig("norterex.test", "yes", command.getMonitor());
                return null;
            }
        }, new ActionLabel("Set Config"));
        // the output view's tree, below the Branches view's
        final List<Tree> trees = new ArrayList<>();
        find(display.getShells()[0], Tree.class, trees);
        final Tree tree = trees.get(trees.size() - 1);
        final long end = System.currentTimeMillis() + 10000;
        // Pumps events for up to ten seconds until the output tree has a top item with children
        // and the config holds "yes". The asserts below then show which part did not arrive.
        while (System.currentTimeMillis() < end && (tree.getItemCount() == 0 || tree.getItem(0).getItemCount() == 0 || !Files.readString(repo.resolve(".git/config")).contains("yes"))) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        final TreeItem command = tree.getItem(0);
        assertEquals("Set Config", command.getText());
        // The command's child items carry the git command line; the first child's text is the
        // failure message.
        assertEquals(true, Arrays.stream(command.getItems()).anyMatch(i -> i.getText().contains("config norterex.test yes")), command.getItem(0).getText());
        // Clear Output is the first item of the toolbar that is the first child of the composite
        // three levels above the tree.
        final ToolItem clear = ((ToolBar) tree.getParent().getParent().getParent().getChildren()[0]).getItem(0);
        assertEquals("Clear Output", clear.getText());
        clear.notifyListeners(SWT.Selection, new Event());
        assertEquals(0, tree.getItemCount());
    }

    @Test
    void openedRepositoryShowsItsFilesWithTheirStatesAndTheSelectedFilesDiff(@TempDir Path repo) throws Exception {
        // Commits a.txt, then changes it and adds untracked new.txt, so exactly two files differ
        // in the working tree.
        git(repo, "init", "-q");
        Files.writeString(repo.resolve("a.txt"), "one\ntwo\n");
        git(repo, "add", ".");
        git(repo, "-c", "user.name=T", "-c", "user.email=t@e", "commit", "-qm", "init");
        Files.writeString(repo.resolve("a.txt"), "one\nzwei\n");
        Files.writeString(repo.resolve("new.txt"), "new\n");
        final MainWindow window = MainWindow.of(display.getShells()[0]);
        window.openRepository(repo);
        final List<Table> tables = new ArrayList<>();
        // The file list fills in asynchronously, so the widget tree is searched again on each poll
        // until some table has two rows.
        waitFor(() -> {
            tables.clear();
            find(display.getShells()[0], Table.class, tables);
            return tables.stream().anyMatch(t -> t.getItemCount() == 2);
        });
        // the working tree table of the Files view lists both files, a.txt first
        final Table files = tables.stream().filter(t -> t.getItemCount() == 2 && t.isVisible() && t.getColumnCount() < 12).findFirst().orElseThrow();
        assertEquals("a.txt", files.getItem(0).getText(0));
        files.setSelection(0);
        // setSelection sends no event by itself, so SWT.Selection is fired to make the view show
        // the file's diff.
        files.notifyListeners(SWT.Selection, new Event());
        final List<StyledText> texts = new ArrayList<>();
        // Passes once any StyledText shows the changed line "zwei", the selected file's diff.
        waitFor(() -> {
            texts.clear();
            find(display.getShells()[0], StyledText.class, texts);
            return texts.stream().anyMatch(t -> t.getText().contains("zwei"));
        });
    }

    /**
     * Pumps the display until the condition holds and fails after ten seconds; sleeping 10 ms when
     * no event is waiting avoids a busy loop while background jobs run.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    /**
     * Collects every descendant control of the type, depth first, but not the parent itself.
     */
    private static <T> void find(Composite parent, Class<T> type, List<T> found) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                find((Composite) child, type, found);
            }
        }
    }

    /**
     * Runs "git -C dir" with the arguments, output going to the test console, and fails unless git
     * exits with 0.
     */
    private static void git(Path dir, String... args) throws Exception {
        final List<String> command = new ArrayList<>(List.of("git", "-C", dir.toString()));
        command.addAll(List.of(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }


    /**
     * Fires the selection listeners of the first item with exactly this text; throws when none
     * matches.
     */
    private static void select(MenuItem[] items, String text) {
        Arrays.stream(items).filter(i -> i.getText().equals(text)).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
    }
}
