package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The window part a view lives in: which repository it shows and how it brings a selection to front. */
public interface ViewContext {
    @Nullable
    RepoKey getRepoKey();

    /** Shows the selection in this view, optionally giving it the focus; {@code onShown} runs afterwards. */
    void show(@NotNull Selection selection, boolean focus, @Nullable Runnable onShown);
}
