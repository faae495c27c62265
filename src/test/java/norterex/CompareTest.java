/*
 * Checks both ways a file comparison is shown: through an external tool command stored in the
 * settings, and through the built-in compare window. The first test stores a copy command as the
 * tool, runs a CompareRequest for a.txt between HEAD and the working tree, and polls until the
 * saved callback reports the path. The copied left file must then hold the committed text. The
 * second test opens CompareWindows directly on two temporary files and checks the window's title,
 * diff text and inline help panel.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompareTest {
    @TempDir
    Path tmp;

    @Test
    void compareOpensTheStoredCompareToolWithTheFilesPreviousState() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        final Path settings = tmp.resolve("settings.properties");
        final Path copy = tmp.resolve("left copy");
        new CommandSettings(new SettingsStore(new ViewSettings(settings))).getCompareSettings()
                .setCommand(CompareModes.PRIMARY, "cp ${leftFile} \"" + copy + "\""); // a quoted word with a space
        // A second CommandSettings on the same settings file supplies the compare settings the
        // windows use.
        final Repository3 compares = new CompareWindows(new CommandSettings(new SettingsStore(new ViewSettings(settings))).getCompareSettings(),
                                                        new ViewSettings(settings), new ChangeListeners());
        final UiContext ui = new UiContext(null);
        final SharedClientEnvironmentFactory environments = new SharedClientEnvironmentFactory(
                new GitEnvironmentCreator(GitTestRepos.runner(), new RepositoryPool(() -> null, RepositoryConfig.DEFAULT)), false, ui);
        final Range path = Range.of("a.txt");
        // The left side is a.txt as committed at HEAD; the right side is the working file.
        final DiffSide head = DiffSide.ofCommit(new CommitId(GitTestRepos.git(repo, "rev-parse", "HEAD")), path, false);
        final List<Range> saved = new CopyOnWriteArrayList<>();
        new CompareRequest(List.of(new DiffPair<>(head, DiffSide.ofLocalFile(path))), compares, new RepoKey(repo), true, environments,
                (key, file) -> saved.add(file), error -> fail(error)).run(CommandResult.NONE, CancelFlag.NONE).runInEdt(ui);
        // Polls up to 200 times 50 ms, about ten seconds, for the saved callback.
        for (int i = 0; i < 200 && saved.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of(path), saved);
        // The tool got HEAD's "a\n", not the working tree's "changed\n".
        assertEquals("a\n", Files.readString(copy));
    }

    // the window's inline help hides with its link and shows again after Help > Show All Inline Help
    @Test
    void withoutToolTheBuiltInWindowShowsTheDiff() throws Exception {
        Files.writeString(tmp.resolve("old"), "same\na\n");
        Files.writeString(tmp.resolve("new"), "same\nb\n");
        final Shell shell = new Shell(Display.getDefault());
        final ViewSettings settings = new ViewSettings(tmp.resolve("settings"));
        final ChangeListeners inlineHelp = new ChangeListeners();
        try {
            new CompareWindows(new CompareSettings(new SettingsStore(settings)), settings, inlineHelp)
                    .showCompare(tmp.resolve("old"), "HEAD", tmp.resolve("new"), "Working Tree", null, new UiContext(shell));
            final Shell compare = shell.getShells()[0];
            // The title joins the two labels with a left-right arrow.
            assertEquals("HEAD \u2194 Working Tree", compare.getText());
            // Unchanged lines are prefixed with two spaces, removed lines with "- " and added
            // lines with "+ ".
            assertEquals("  same\n- a\n+ b\n", ((StyledText) compare.getChildren()[1]).getText());
            final Composite help = (Composite) compare.getChildren()[0];
            assertTrue(help.getVisible());
            // The help panel's second child is its hide link.
            help.getChildren()[1].notifyListeners(SWT.Selection, new Event());
            assertFalse(help.getVisible());
            // Turning inline help back on notifies the shared listeners, which show the panel
            // again.
            InlineHelp.enableInlineHelp(settings, inlineHelp);
            assertTrue(help.getVisible());
        }
        finally {
            shell.dispose();
        }
    }
}
