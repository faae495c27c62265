/*
 * Builds a path chooser whose drop-down history holds the paths of all listed repositories plus
 * the last opened repository, sorted and deduplicated ignoring case. The editor shows the initial
 * path, or an empty string when there is none.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Choosers of a repository folder: the drop-down proposes the repositories already added and the one opened last. */
final class RepositoryPathChoosers {
    private RepositoryPathChoosers() {
    }

    @NotNull
    static PathChooser create(@NotNull String caption, @Nullable Path initialPath, @NotNull RecentRepositories recent, @NotNull String dialogTitle,
                              @NotNull RepositoryList repositories, @NotNull UiContext uiContext, @NotNull Composite parent) {
        PathChooser chooser = PathChooser.create(caption, true, dialogTitle, uiContext, parent);
        // A case-insensitive TreeSet sorts the entries and merges those differing only in case,
        // e.g. "C:\Repo" and "c:\repo" give one entry, keeping the first added.
        TreeSet<String> proposed = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (RepoRef2 repository : repositories.getRepositories()) {
            proposed.add(PathUtils.toPathString(repository.getPath()));
        }
        Path last = recent.getLastRepositoryPath();
        if (last != null) {
            proposed.add(PathUtils.toPathString(last));
        }
        // The set is copied to a list because setHistory takes a List.
        List<String> items = new ArrayList<>(proposed);
        ((ComboEditor)chooser.getEditor()).setHistory(items, initialPath != null ? chooser.getPathFormatter().toDisplayString(initialPath) : "");
        return chooser;
    }
}
