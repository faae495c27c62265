/*
 * Offers Clear Bookmarks only when a bookmark service exists, a repository is selected and that
 * repository has at least one bookmark. The action asks for confirmation, naming the count, and
 * then clears all bookmarks of the repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Clear Bookmarks: removes all bookmarks of the repository, after asking. */
public final class ClearBookmarksFactory implements ActionFactory {
    @NotNull
    private final ActionEnvironment environment;

    public ClearBookmarksFactory(@NotNull ActionEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Clear Bookmarks...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final BookmarkService bookmarks = BookmarkService.of(environment);
        final RepoKey repository = context.getRepoRef();
        // count is 0 when the service or the repository is missing, so the return below also
        // covers those cases before the lambda can dereference either of them.
        final int count = bookmarks != null && repository != null ? bookmarks.getBookmarks(repository).size() : 0;
        if (count == 0) {
            return null;
        }
        // count is fixed when the action is created, so the question shows the number of bookmarks
        // at that moment.
        return () -> {
            if (MessageBox.confirm("dgBookmarksClear", "Clear Bookmarks", "Remove all " + count + " bookmark(s) of '" + repository.getName() + "'?", null, "Clear", true,
                                   environment.getUiContext())) {
                bookmarks.clear(repository);
            }
        };
    }
}
