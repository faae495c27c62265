package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a view's actions work on: the repository of the view and its selected entries. */
public interface ActionContext extends Job {

    /** The repository the view shows; null without one. */
    @Nullable
    RepoRef getRepoRef();

    /** The selected entries of the view (may be empty). */
    @NotNull
    Selection getSelection();

    /** The selected entry; with {@code singleOnly}, null unless exactly one is selected. */
    @Nullable
    Selection getItem(boolean singleOnly);
}
