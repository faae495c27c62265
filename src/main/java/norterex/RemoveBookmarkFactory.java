/*
 * Builds the action only when the current repository has bookmarks. The list is read once, when
 * the action is created, and is captured by the returned runnable. The runnable lets the user pick
 * one bookmark in a dialog and removes it through the same service.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Remove Bookmark: removes the bookmark of the repository the user chooses. */
public final class RemoveBookmarkFactory implements ActionFactory {
    @NotNull
    private final ActionEnvironment environment;

    public RemoveBookmarkFactory(@NotNull ActionEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Remove Bookmark...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final BookmarkService bookmarks = BookmarkService.of(environment);
        // The list is empty when the service or the repository reference is missing, which makes
        // create return null and yield no action.
        final List<BookmarkService.Bookmark> all = bookmarks != null && context.getRepoRef() != null ? bookmarks.getBookmarks(context.getRepoRef()) : List.of();
        if (all.isEmpty()) {
            return null;
        }
        return () -> {
            final BookmarkService.Bookmark bookmark = BookmarkService.choose(all, "sgBookmarkRemove", "Remove Bookmark", "Remove", environment.getUiContext());
            if (bookmark != null) {
                // Here bookmarks cannot be null, since a non-empty list is only read from it;
                // nothing is removed when no bookmark was chosen.
                bookmarks.remove(bookmark);
            }
        };
    }
}
