package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogModifyHook {

    LogModifyHook NOOP = new NoOpModifyHook();

    boolean isAllowedFor(@NotNull LogModification modification, boolean menu);

    boolean canModify(@NotNull LogContext context, @NotNull RepoConfig repoConfig, boolean local,
                      boolean requestsCompleteRevert);

    void onSelectionChanged(@NotNull LogContext context, @NotNull AnchorGraph selection);

    @Nullable
    LogView createView(@NotNull RepoKey repoKey, @NotNull ViewOracle oracle);

    @Nullable
    GitRefType createDialog(@NotNull RepoKey repoKey, @NotNull UiContext parent);

    /** Called when the Log's state of a repository was created; {@code limited} when only part of the history is loaded. */
    default void onStateCreated(@NotNull LogContext state, @NotNull RepoConfig repoConfig, boolean cached, boolean limited) {
    }

    /** The anchor of a ref this hook added to the Branches sidebar, or null. */
    @Nullable
    default LogAnchor createRefAnchor(@NotNull RepoKey repoKey, @NotNull CustomRefNode ref) {
        return null;
    }

    /** The anchor of a group this hook added to the Branches sidebar, or null. */
    @Nullable
    default GitRefType createGroupAnchor(@NotNull RepoKey repoKey, @NotNull GroupNode group) {
        return null;
    }

}
