/*
 * Opens the commit message menu for a fresh repository and picks three of its entries, checking
 * the texts sent to the consumer and their order. A display filter on SWT.Show records each menu
 * as it appears, so the test can wait for the popup and then read its items. The filter is removed
 * and the shell disposed in finally. The CommitContext stub supplies a template text, the shell as
 * the Log's parent and no issue tracker.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommitMessageMenuTest {
    @TempDir
    Path tmp;

    @Test
    void messageMenuOffersTheTemplateACommitOfTheLogAndRecentMessages() throws Exception {
        final Path repo = GitTestRepos.repository(tmp);
        final Shell shell = new Shell(Display.getDefault());
        final List<Menu> shown = new ArrayList<>();
        // Records every Menu shown anywhere on the display, not just menus of this shell.
        final Listener showing = event -> { if (event.widget instanceof Menu) shown.add((Menu) event.widget); };
        Display.getDefault().addFilter(SWT.Show, showing);
        try {
            final ViewSettings settings = new ViewSettings(tmp.resolve("settings"));
            final GitFlowContext session = GitFlowContext.create(repo, new RepositoryPool(() -> null, RepositoryConfig.DEFAULT).open(repo));
            final CommitMessages messages = new CommitMessages(settings);
            // The stored message is read back so the menu entry is built from exactly what
            // getRecentMessages returns.
            messages.addRecentMessage(session, "Fix the parser\n\nDetails");
            final String recent = messages.getRecentMessages(session).get(0);
            final CommitContext context = new CommitContext() {
                public ViewSettings getRefStore() { return settings; }
                public MenuParent getLogSource() { return () -> shell; }
                public IssueTracker getIssueTracker() { return null; }
                public RepositorySettings getRepositorySettings() { return () -> "Ticket:"; } // the repository's template
                public ConfirmationHandler getBranchLookup() { return new ConfirmationHandler(); }
            };
            final List<String> chosen = new ArrayList<>();
            // The recent message is offered as a pair of its short label and its full text.
            final MenuItemBase menu = CommitMenus.createCommitMenu(null, session, context,
                    List.of(new ConfirmActionPair(CommitMessages.getLabel(recent), recent)), new UiContext(shell));
            // Each chosen entry hands its text to chosen::add.
            menu.open(chosen::add, settings);
            // Dispatches events until the popup has been shown, failing after twenty seconds.
            for (long end = System.currentTimeMillis() + 20000; shown.isEmpty(); Display.getDefault().readAndDispatch()) {
                assertTrue(System.currentTimeMillis() < end, "the menu did not open");
            }
            // "Select from Log" opens the Log of the repository: its commit "first" is picked
            Display.getDefault().timerExec(500, () -> Arrays.stream(Display.getDefault().getShells()).filter(s -> s.getText().startsWith("Log"))
                    .flatMap(s -> Arrays.stream(((Composite) s.getChildren()[0]).getChildren())).filter(c -> c instanceof Table).forEach(table -> {
                        ((Table) table).select(0);
                        // DefaultSelection on row 0 acts like a double-click, picking the "first"
                        // commit.
                        table.notifyListeners(SWT.DefaultSelection, null);
                    }));
            // Items are fired in menu order; chosen records the texts in the order they arrive.
            for (MenuItem item : shown.get(0).getItems()) {
                if (List.of("Template", "Select from Log...", "Fix the parser").contains(item.getText())) {
                    item.notifyListeners(SWT.Selection, null);
                }
            }
            // The recent entry returns the whole message, details included, although its item
            // shows only "Fix the parser".
            assertEquals(List.of("Ticket:", "first", "Fix the parser\n\nDetails"), chosen);
        }
        finally {
            Display.getDefault().removeFilter(SWT.Show, showing);
            shell.dispose();
        }
    }
}
