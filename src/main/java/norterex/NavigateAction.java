/*
 * Menu action that lets the user pick one of the current repository's bookmarks and jumps to it.
 * It is enabled only while the scope's context names a repository that has bookmarks. On perform
 * it reads the context again, shows a chooser and passes the choice to go. That method selects a
 * commit bookmark in the Log, or selects a file bookmark in the Files view if the file is listed
 * there, and otherwise explains why it cannot.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Go to Bookmark: jumps to a bookmark of the repository, selecting its file in the Files view or its commit in the Log. */
public final class NavigateAction extends ActionBase {
    @NotNull
    private final ActionScope scope;
    @NotNull
    private final BookmarkService bookmarks;
    @NotNull
    private final RepoEnvironment environment;

    public NavigateAction(@NotNull ActionScope scope, @NotNull BookmarkService bookmarks, @NotNull RepoEnvironment environment) {
        super("Go to Bookmark...");
        this.scope = scope;
        this.bookmarks = bookmarks;
        this.environment = environment;
    }

    @Override
    protected boolean isEnabledNow() {
        final ActionContext context = scope.getContext();
        // The context is fetched from the scope on every check, so the state follows the currently
        // active view.
        return context != null && context.getRepoRef() != null && !bookmarks.getBookmarks(context.getRepoRef()).isEmpty();
    }

    @Override
    protected void perform() {
        final ActionContext context = scope.getContext();
        final RepoKey repository = context != null ? context.getRepoRef() : null;
        // The context and bookmarks are read again instead of relying on isEnabledNow; an empty
        // list skips the chooser entirely.
        final List<BookmarkService.Bookmark> all = repository != null ? bookmarks.getBookmarks(repository) : List.of();
        final BookmarkService.Bookmark bookmark = all.isEmpty() ? null
                : BookmarkService.choose(all, "sgBookmarkGoTo", "Go to Bookmark", "Go To", environment.getUiContext());
        // A null choice, from the chooser or from an empty list, does nothing.
        if (bookmark != null) {
            go(bookmark, context, environment);
        }
    }

    /** Selects the bookmarked commit in the Log, or the bookmarked file in the Files view of {@code context} (the window's). */
    static void go(@NotNull BookmarkService.Bookmark bookmark, @Nullable ActionContext context, @NotNull RepoEnvironment environment) {
        // The repository key comes from the bookmark, not from the passed context.
        final RepoKey repository = new RepoKey(bookmark.repository());
        if (bookmark.commit()) {
            // Commit bookmarks do not use the context at all; they go straight to the Log.
            new LogNavigator(environment).select(repository, bookmark.target(), false);
            return;
        }
        // A file counts as listed only if the context is a SelectionModel holding a file whose
        // path string equals the bookmark target exactly; a null or other context means not
        // listed.
        final boolean listed = context instanceof SelectionModel files
                               && files.getFiles().stream().anyMatch(file -> ((FileChange) file).getPath().getPath().equals(bookmark.target()));
        if (listed) {
            // Shows a SET-mode selection carrying the bookmark and its repository.
            environment.show(new Selection(null, null, SelectionMode.SET, bookmark, repository), true, null);
        }
        else {
            MessageBox.showInfo("dgBookmarkNotListed", "Go to Bookmark", "The file '" + bookmark.target() + "' is not listed in the Files view.",
                                "Only files with changes are listed unless unchanged files are shown (View menu).", false, environment.getUiContext());
        }
    }
}
