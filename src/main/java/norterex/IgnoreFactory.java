/*
 * Action factory that, given a repository and selected working-tree files, yields a task appending
 * one root-anchored pattern per file to the root .gitignore. create returns null when there is
 * nothing to do. The static ignore method does the file work and can be called on its own.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Ignore: adds the selected files of the working tree to the repository's .gitignore
public final class IgnoreFactory implements ActionFactory {

    public IgnoreFactory(@NotNull ActionEnvironment environment) {
    }

    @NotNull
    @Override
    public String getText() {
        return "Ignore";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        // No repository, a context that is not a SelectionModel, or an empty selection gives null
        // instead of a task.
        if (repo == null || !(context instanceof SelectionModel)) {
            return null;
        }
        final List<Range> paths = new ArrayList<>();
        // Every selected entry is cast to FileChange, so any other element type fails here.
        for (Object file : ((SelectionModel) context).getSelectedFiles()) {
            paths.add(((FileChange) file).getPath());
        }
        if (paths.isEmpty()) {
            return null;
        }
        return () -> {
            try {
                ignore(repo.getPath(), paths);
            }
            catch (IOException e) {
                // Write failures are shown in an error box instead of leaving the task.
                MessageBox.showError("sgIgnore", "Ignore", "Can't write " + repo.getPath().resolve(".gitignore"), e.getMessage(), false, null);
            }
        };
    }

    /** Appends an exact pattern for each path (anchored at the root, glob characters escaped) not yet in the root .gitignore. */
    static void ignore(@NotNull Path workTree, @NotNull List<Range> paths) throws IOException {
        final Path file = workTree.resolve(".gitignore");
        final String old = Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : "";
        // Existing lines are split on LF or CRLF and compared verbatim, so only an identical
        // pattern already in the file is skipped.
        final List<String> lines = List.of(old.split("\r?\n"));
        final StringBuilder text = new StringBuilder(old);
        for (Range path : paths) {
            // A leading slash anchors the pattern at the root; backslash, *, ? and [ each get a
            // backslash, and one trailing space becomes backslash-space; e.g. "a/x*.txt" gives
            // "/a/x\*.txt".
            final String pattern = "/" + path.getPath().replaceAll("([\\\\*?\\[])", "\\\\$1").replaceAll(" $", "\\\\ ");
            if (!lines.contains(pattern)) {
                // If the old file did not end with a newline, one is added first so the pattern
                // starts its own line.
                if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                    text.append('\n');
                }
                text.append(pattern).append('\n');
            }
        }
        // The whole file is rewritten in UTF-8, even when no pattern was added.
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }
}
