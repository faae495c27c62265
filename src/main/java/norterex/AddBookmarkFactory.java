/*
 * Builds the Runnable of the Add Bookmark action. create() reads the bookmark service, the
 * repository, the commit selected in the Log and the selected files up front, and returns null
 * when the action can't apply. The Runnable shows a one-field dialog prefilled with a default name
 * and, on OK, passes a Bookmark with the entered name to the service.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Add Bookmark: bookmarks the selected commit or the one selected file under a name the user enters. */
public final class AddBookmarkFactory implements ActionFactory {
    @NotNull
    private final ActionEnvironment environment;

    public AddBookmarkFactory(@NotNull ActionEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Add Bookmark...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final BookmarkService bookmarks = BookmarkService.of(environment);
        final RepoKey repository = context.getRepoRef();
        final String commit = LogNavigator.selectedCommit(context);
        final List<?> files = context instanceof SelectionModel selection ? selection.getSelectedFiles() : List.of();
        // Null makes the action unavailable: no bookmark service, no repository, or neither a
        // selected commit nor exactly one selected file. With a commit selected, the file
        // selection is ignored.
        if (bookmarks == null || repository == null || (commit == null && files.size() != 1)) {
            return null;
        }
        final String target = commit != null ? commit : ((FileChange) files.get(0)).getPath().getPath();
        final GraphNode2 node = commit != null && context instanceof SelectionModel selection ? selection.getNode(false, false, true) : null;
        // The default name is the commit's summary when its graph node has info, else the first
        // seven characters of the hash (Math.min keeps a shorter hash whole), else the single
        // file's name.
        final String name = node != null && node.getInfo() != null ? node.getInfo().getSummary()
                : commit != null ? commit.substring(0, Math.min(7, commit.length())) : ((FileChange) files.get(0)).getPath().getName();
        return () -> {
            final List<String> values = new JobDialog("sgBookmarkAdd", "Add Bookmark", "Enter the name of the bookmark for "
                    + (commit != null ? "commit " + commit.substring(0, Math.min(7, commit.length())) : "'" + target + "'") + ".", "Add", environment.getUiContext())
                    .text("Name:", name, List.of()).ask();
            if (values != null) {
                // The boolean tells the bookmark whether target is a commit hash rather than a
                // file path.
                bookmarks.add(new BookmarkService.Bookmark(values.get(0), repository.getPath(), commit != null, target));
            }
        };
    }
}
