package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiffPaneTest {
    @TempDir
    Path tmp;

    @Test
    void paneShowsAChangedFileCompactedAndAStagedRename() throws Exception {
        final Path repo = GitTestRepos.repository(tmp);
        // Builds "line1\n" through "line20\n".
        final String lines = IntStream.rangeClosed(1, 20).mapToObj(i -> "line" + i + "\n").collect(Collectors.joining());
        Files.writeString(repo.resolve("a.txt"), lines);
        GitTestRepos.git(repo, "commit", "-qam", "twenty");
        Files.writeString(repo.resolve("a.txt"), lines.replace("line10\n", "changed\n"));
        final Shell shell = new Shell(Display.getDefault());
        try {
            final UiContext ui = new UiContext(shell);
            final SharedClientEnvironmentFactory environments = new SharedClientEnvironmentFactory(
                    new GitEnvironmentCreator(GitTestRepos.runner(), new RepositoryPool(() -> null, RepositoryConfig.DEFAULT)), false, ui);
            // no view context and commit source: the pane needs neither to show a diff
            final DiffViewPane pane = new DiffViewPane(new DiffSettings(), null, new ViewPreferences(), new EventRegistry(),
                    new ContentOptions(StandardCharsets.UTF_8, false), environments, new TaskRunner(), error -> assertTrue(shell.isDisposed(), error.toString()), null, // a load left over once the test closed its shell may fail
                    new DiffActions(List.of()), ui);
            // Takes the second child of the pane's control as the text widget; the cast fails if
            // that child is not a StyledText.
            final StyledText text = (StyledText) pane.createControl(shell, control -> { }).getChildren()[1];
            pane.setViewMode(ViewMode.WORKING_TREE);
            final ChangeList changes = new ChangeList();
            pane.initializeLoaders(changes, environments, new ContentsFactory(), () -> RenderOptions.DEFAULT, new DiffActionsBinding(List.of()));
            final Range path = Range.of("a.txt");
            final RepoKey key = new RepoKey(repo);
            changes.select(new GitFileChange(path, null, ChangeKind.MODIFIED, PathKind.REGULAR_FILE, null, ObjectKind.MODIFIED,
                    EntryType.FILE, null, new RefKeyPath(key, path)));
            waitFor(text, "+ changed");
            assertEquals("<------- 6 equal lines skipped ------->\n  line7\n  line8\n  line9\n- line10\n+ changed\n"
                    + "  line11\n  line12\n  line13\n<------- 7 equal lines skipped ------->\n", text.getText());

            pane.createCompactAction().start();
            // "  line1\n" appears only once nothing is skipped, so it marks the end of the reload.
            waitFor(text, "  line1\n");
            assertFalse(text.getText().contains("skipped"), text.getText());

            // git mv stages b.txt with the committed content of a.txt and carries the working-tree
            // edit along to b.txt.
            GitTestRepos.git(repo, "mv", "a.txt", "b.txt");
            pane.setViewMode(ViewMode.INDEX);
            final Range moved = Range.of("b.txt");
            // The IndexChange ties b.txt to its rename source a.txt, so the index view compares
            // the moved file with a.txt's committed content.
            changes.select(new GitFileChange(moved, null, ChangeKind.MODIFIED, PathKind.REGULAR_FILE, null, ObjectKind.MODIFIED,
                    EntryType.ADDED, new IndexChange(ChangeKind.ADDED, path), new RefKeyPath(key, moved)));
            waitFor(text, "  line10\n");
            // Staged and committed contents match, so the whole file shows as unchanged context,
            // with the original line10 and no added lines.
            assertTrue(text.getText().endsWith("  line19\n  line20\n") && !text.getText().contains("+"), text.getText());
        }
        finally {
            // Disposing in finally closes the shell even when an assertion fails, which also makes
            // the error handler accept later load failures.
            shell.dispose();
        }
    }

    private static void waitFor(StyledText text, String expected) {
        // The loop gives up after 20 seconds without failing, which leaves the following assertion
        // to report the text actually shown.
        for (long end = System.currentTimeMillis() + 20000; !text.getText().contains(expected) && System.currentTimeMillis() < end; ) {
            text.getDisplay().readAndDispatch();
        }
    }
}
