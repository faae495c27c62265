/*
 * Builds a DiffViewPane the way the main window does, over a git repository whose a.txt differs
 * from HEAD in two lines. It then edits the Index and the working tree through the diff text's
 * context menu. take moves the caret onto a diff line and fires the named menu item. waitFor pumps
 * the default Display until a check holds or twenty seconds pass. press schedules a timer that
 * retries every 300 ms until the Revert Working Tree File dialog is open and the button is
 * clicked, so it must be called before the action that opens the dialog.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LineEditJobsTest {
    private static final String HEAD = "one\ntwo\nthree\nfour\nfive\nsix\nseven\n";

    @TempDir
    Path tmp;

    @Test
    void blockTakenIntoTheIndexBecomesItsBlobAndARevertedBlockIsRestoredInTheFile() throws Exception {
        final Path repo = GitTestRepos.repository(tmp);
        Files.writeString(repo.resolve("a.txt"), HEAD);
        GitTestRepos.git(repo, "commit", "-qam", "seven");
        // Lines two and six change, giving the diff two separate blocks.
        final String edited = HEAD.replace("two", "TWO").replace("six", "SIX");
        Files.writeString(repo.resolve("a.txt"), edited);
        final Shell shell = new Shell(Display.getDefault());
        try {
            final UiContext ui = new UiContext(shell);
            final SharedClientEnvironmentFactory environments = new SharedClientEnvironmentFactory(
                    new GitEnvironmentCreator(GitTestRepos.runner(), new RepositoryPool(() -> null, RepositoryConfig.DEFAULT)), false, ui);
            // the diff pane as the main window builds it
            final DiffViewPane pane = new DiffViewPane(new DiffSettings(), null, new ViewPreferences(), new EventRegistry(),
                    new ContentOptions(StandardCharsets.UTF_8, false), environments, new TaskRunner(), error -> assertTrue(shell.isDisposed(), error.toString()), null, // a load left over once the test closed its shell may fail
                    new DiffActions(List.of()), ui);
            // The pane control's second child is used as the diff text.
            final StyledText text = (StyledText) pane.createControl(shell, control -> { }).getChildren()[1];
            pane.setViewMode(ViewMode.WORKING_TREE);
            final ChangeList changes = new ChangeList();
            pane.initializeLoaders(changes, environments, new ContentsFactory(), () -> RenderOptions.DEFAULT, new DiffActionsBinding(List.of()));
            // Selecting the change starts loading the diff asynchronously, hence the wait for "+
            // TWO".
            changes.select(new GitFileChange(Range.of("a.txt"), null, ChangeKind.MODIFIED, PathKind.REGULAR_FILE, null, ObjectKind.MODIFIED,
                    EntryType.FILE, null, new RefKeyPath(new RepoKey(repo), Range.of("a.txt"))));
            waitFor(() -> text.getText().contains("+ TWO"));

            // the working tree's second block into the Index: the Index side edited, saved as the Index blob
            take(text, "+ SIX", "Take Block from Right");
            waitFor(() -> GitTestRepos.git(repo, "show", ":a.txt").contains("SIX"));
            // git show drops the final newline, so one is added back. The Index now holds HEAD
            // with only SIX taken, while the file keeps both edits.
            assertEquals(HEAD.replace("six", "SIX"), GitTestRepos.git(repo, "show", ":a.txt") + "\n");
            assertEquals(edited, Files.readString(repo.resolve("a.txt")));
            waitFor(() -> !text.getText().contains("+ SIX"));

            // the Index's block into the working tree: asks first; Cancel keeps the file
            press("Cancel");
            take(text, "+ TWO", "Take Block from Left");
            assertEquals(edited, Files.readString(repo.resolve("a.txt")));
            press("Revert");
            take(text, "+ TWO", "Take Block from Left");
            // "M " followed by the path means a staged change only, so the working tree file now
            // equals the Index.
            waitFor(() -> GitTestRepos.git(repo, "status", "--porcelain").equals("M  a.txt"));
            assertEquals(HEAD.replace("six", "SIX"), Files.readString(repo.resolve("a.txt")));
            waitFor(() -> !text.getText().contains("TWO"));
        }
        finally {
            shell.dispose();
        }
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        // Each failed check dispatches at most one UI event, with no sleep between checks.
        for (long end = System.currentTimeMillis() + 20000; !check.ok(); Display.getDefault().readAndDispatch()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }

    // takes the block shown at the line, through the diff text's context menu
    private static void take(StyledText text, String line, String item) {
        // The caret goes to the first occurrence of the line, which picks the block the menu item
        // acts on.
        text.setCaretOffset(text.getText().indexOf(line));
        Arrays.stream(text.getMenu().getItems()).filter(i -> i.getText().equals(item)).forEach(i -> i.notifyListeners(SWT.Selection, null));
    }

    // presses the button once the "Revert Working Tree File" question is open
    private static void press(String button) {
        Display.getDefault().timerExec(300, () -> {
            // noneMatch stops at the first shell that has the title and holds the button. If no
            // shell matches, the timer is scheduled again.
            if (Arrays.stream(Display.getDefault().getShells()).noneMatch(s -> s.getText().equals("Revert Working Tree File") && click(s, button))) {
                press(button);
            }
        });
    }

    private static boolean click(Control c, String text) {
        if (c instanceof Button && ((Button) c).getText().replace("&", "").equals(text)) {
            c.notifyListeners(SWT.Selection, null);
            return true;
        }
        // Searches the children depth-first and stops at the first matching button.
        return c instanceof Composite && Arrays.stream(((Composite) c).getChildren()).anyMatch(child -> click(child, text));
    }
}
