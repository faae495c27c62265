/*
 * Collects the commit bookmarks of the current scope's repository and, once the user picks one,
 * navigates to it through NavigateAction. The action is enabled only while at least one commit
 * bookmark exists, and perform reads the list again rather than relying on the earlier check.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Go to Bookmark in the commits view: jumps to a bookmarked commit of the repository in the Log. */
public final class CommitsNavigateAction extends ActionBase {
    @NotNull
    private final ActionScope scope;
    @NotNull
    private final ActionEnvironment environment;

    public CommitsNavigateAction(@NotNull ActionScope scope, @NotNull ActionEnvironment environment) {
        super("Go to Bookmarked Commit...");
        this.scope = scope;
        this.environment = environment;
    }

    @Override
    protected boolean isEnabledNow() {
        return !commitBookmarks().isEmpty();
    }

    @Override
    protected void perform() {
        final List<BookmarkService.Bookmark> commits = commitBookmarks();
        // Because the list is read again here, an empty one skips the chooser, and a null choice
        // leaves the view as it is.
        final BookmarkService.Bookmark bookmark = commits.isEmpty() ? null
                : BookmarkService.choose(commits, "sgBookmarkGoToCommit", "Go to Bookmarked Commit", "Go To", environment.getUiContext());
        if (bookmark != null) {
            NavigateAction.go(bookmark, scope.getContext(), environment);
        }
    }

    @NotNull
    private List<BookmarkService.Bookmark> commitBookmarks() {
        final ActionContext context = scope.getContext();
        final BookmarkService bookmarks = BookmarkService.of(environment);
        // Empty without a context, a repository or a bookmark service; otherwise only the
        // bookmarks whose commit flag is set.
        return context == null || context.getRepoRef() == null || bookmarks == null ? List.of()
                : bookmarks.getBookmarks(context.getRepoRef()).stream().filter(BookmarkService.Bookmark::commit).toList();
    }
}
