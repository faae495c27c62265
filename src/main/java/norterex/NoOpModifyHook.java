/*
 * Implements LogModifyHook by refusing everything: no modification is allowed or possible,
 * selection changes do nothing, and no view or dialog is created, so callers receive null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NoOpModifyHook implements LogModifyHook {

    @Override
    public boolean isAllowedFor(@NotNull final LogModification modification, final boolean menu) {
        // Returns false whatever the modification or the menu flag is.
        return false;
    }

    @Override
    public boolean canModify(@NotNull final LogContext context, @NotNull final RepoConfig repoConfig,
                             final boolean local, final boolean requestsCompleteRevert) {
        return false;
    }

    @Override
    public void onSelectionChanged(@NotNull final LogContext context, @NotNull final AnchorGraph selection) {
    }

    @Override
    @Nullable
    public LogView createView(@NotNull final RepoKey repoKey, @NotNull final ViewOracle oracle) {
        return null;
    }

    @Nullable
    @Override
    public GitRefType createDialog(@NotNull final RepoKey repoKey, @NotNull final UiContext actions) {
        return null;
    }
}
