/*
 * Builds a rename action only when the context has a repository and the BookmarkService holds
 * bookmarks for it. The action lets the user pick a bookmark by label and type a new name, then
 * asks the service to rename it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Rename Bookmark: gives the bookmark of the repository the user chooses a new name. */
public final class RenameBookmarkFactory implements ActionFactory {
    @NotNull
    private final ActionEnvironment environment;

    public RenameBookmarkFactory(@NotNull ActionEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Rename Bookmark...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final BookmarkService bookmarks = BookmarkService.of(environment);
        // A missing service or a missing repository gives an empty list, so create returns null
        // and no action is offered.
        final List<BookmarkService.Bookmark> all = bookmarks != null && context.getRepoRef() != null ? bookmarks.getBookmarks(context.getRepoRef()) : List.of();
        if (all.isEmpty()) {
            return null;
        }
        return () -> {
            final List<String> labels = all.stream().map(BookmarkService.Bookmark::getLabel).toList();
            final List<String> values = new JobDialog("sgBookmarkRename", "Rename Bookmark", "Choose the bookmark and enter its new name.", "Rename",
                                                      environment.getUiContext()).choice("Bookmark:", labels, 0).text("New name:", all.get(0).name(), List.of()).ask();
            if (values != null) {
                // The chosen label is mapped back with indexOf, so when labels repeat, the first
                // matching bookmark is renamed.
                bookmarks.rename(all.get(labels.indexOf(values.get(0))), values.get(1));
            }
        };
    }
}
