/*
 * Exercises RepositoryListView and its model through list operations, opening or initialising a
 * folder, SVN working-copy detection and cloning. Modal dialogs opened by the view are answered by
 * timers. answer re-arms itself every 300 ms and walks each shell's widget tree via press,
 * clicking at most two buttons: OK first, then Git or Initialize. The opened list and the changes
 * counter record what the view reports back through its open callback and through model
 * notifications.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc2.*;

class RepositoryListTest {
    @TempDir
    Path tmp;
    final RepoListModel model = new RepoListModel();
    final List<Path> opened = new ArrayList<>();
    RecentRepositories recent;
    /**
     * Counts model change notifications; a test resets it to 0 right before the action it
     * measures.
     */
    int changes;

    /**
     * Registers the change counter and creates recent, so each test calls this once before it
     * touches recent.
     */
    RepositoryListView view() {
        model.addListener(() -> changes++);
        final Shell shell = new Shell(Display.getDefault());
        recent = new RecentRepositories(new ViewSettings(tmp.resolve("v")), new SettingsStore(new ViewSettings(tmp.resolve("s"))));
        return new RepositoryListView(shell, model, opened::add, recent, RepoLocator.create(null), new UiContext(shell));
    }

    @AfterEach
    void close() {
        // Disposes every shell still open, including dialogs a timer never closed, so the next
        // test starts with none.
        Arrays.stream(Display.getDefault().getShells()).forEach(Shell::dispose);
    }

    @Test
    void addRemoveFilterAndFlagsChangeTheList() {
        final RepositoryListView view = view();
        final Repository gone = new Repository(tmp.resolve("gone").toString());
        final RepoSelection selection = new RepoSelection(() -> gone);
        view.add(tmp);
        view.add(tmp.resolve("gone"));
        // The two add calls already notified the model; resetting makes the toggle below account
        // for exactly one change.
        changes = 0;
        new CFlagToggle(view.getFlags(gone), selection, model).perform();
        assertTrue(view.getFlags(gone).isFlagC() && !view.getFlags(gone).isFlagA() && changes == 1);
        new RemoveRepositoryOperation(selection, model).perform();
        assertEquals(List.of(new Repository(tmp.toString())), model.getItems());
        // The anonymous filter drops every item, so the model ends empty.
        new ListFilterOperation(selection, model) {
            protected List<Object> filter(List<Object> items) {
                return List.of();
            }
        }.perform();
        assertTrue(model.getItems().isEmpty());
    }

    @Test
    void aPlainFolderIsInitialisedAfterTheConfirmation() throws Exception {
        final RepositoryListView view = view();
        final Path plain = Files.createDirectories(tmp.resolve("plain"));
        recent.setLastRepositoryPath(plain);
        // The timer is armed before openOrInitialize, because that call blocks in modal dialogs
        // until answer presses their buttons.
        answer(new ArrayList<>());
        view.openOrInitialize();
        assertTrue(Files.isDirectory(plain.resolve(".git")));
        assertEquals(List.of(plain), opened);
        assertEquals(List.of(new Repository(plain.toString())), model.getItems());
        // a repository listed nested under another one is not added again, its row is selected
        final Path inner = GitTestRepos.repository(tmp.resolve("top/inner"));
        view.add(tmp.resolve("top"));
        // Registers inner as nested under top, so opening inner below selects that row instead of
        // adding a third model item.
        view.getNested(tmp.resolve("top")).addNested(new FoundRepository(inner, inner, 0));
        recent.setLastRepositoryPath(inner);
        answer(new ArrayList<>());
        view.openOrInitialize();
        assertEquals(List.of(new Repository(plain.toString()), new Repository(tmp.resolve("top").toString())), model.getItems());
        assertEquals(List.of(inner), view.getSelectedPaths());
    }

    @Test
    void anSvnWorkingCopyIsNoRepository() throws Exception {
        FSRepositoryFactory.setup();
        final SvnCheckout checkout = new SvnOperationFactory().createCheckout();
        checkout.setSource(SvnTarget.fromURL(SVNRepositoryFactory.createLocalRepository(tmp.resolve("svn").toFile(), true, false)));
        checkout.setSingleTarget(SvnTarget.fromFile(tmp.resolve("wc").toFile()));
        checkout.run();
        assertTrue(SvnIntegration.isWorkingCopy(tmp.resolve("wc")));
        assertFalse(SvnIntegration.isWorkingCopy(tmp));
    }

    @Test
    void cloneKeepsTheUrlInTheHistory() throws Exception {
        final String url = "file://" + GitTestRepos.repository(tmp.resolve("origin"));
        final Path clone = tmp.resolve("clones/c");
        view().clone(url, clone);
        assertEquals(List.of(url), recent.getLastClonedUrls());
        assertEquals(List.of(clone), opened);
    }

    // presses OK in the Open dialog (it proposes the last folder), then Git (or Initialize)
    static void answer(List<String> pressed) {
        // Re-arms before pressing, so the next dialog is still handled when a press opens another
        // modal loop; it stops after two presses.
        Display.getDefault().timerExec(300, () -> {
            if (pressed.size() < 2) {
                answer(pressed);
                Arrays.stream(Display.getDefault().getShells()).forEach(shell -> press(shell, pressed));
            }
        });
    }

    static void press(Control c, List<String> pressed) {
        // Mnemonic ampersands are stripped; disposed controls and non-buttons give empty text, and
        // only undisposed composites are then searched.
        final String text = c.isDisposed() || !(c instanceof Button) ? "" : ((Button)c).getText().replace("&", "");
        // The label must be contained in the expected string, e.g. with pressed=[OK] a button
        // labelled Git matches "Git Initialize".
        if (!text.isEmpty() && pressed.size() < 2 && (pressed.isEmpty() ? "OK" : "Git Initialize").contains(text)) {
            pressed.add(text);
            c.notifyListeners(SWT.Selection, null);
        }
        else if (c instanceof Composite && !c.isDisposed()) {
            Arrays.stream(((Composite)c).getChildren()).forEach(child -> press(child, pressed));
        }
    }
}
