package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogModifyHook {

    LogModifyHook NOOP = new NoOpModifyHook();

    boolean isAllowedFor(@NotNull LogModification modification, boolean menu);

    boolean canModify(@NotNull LogContext context, @NotNull RepoConfig repoConfig, boolean local,
                      boolean requestsCompleteRevert);

    void onSelectionChanged(@NotNull LogContext context, @NotNull SelectionChange selection);

    @Nullable
    LogView createView(@NotNull RepoKey repoKey, @NotNull ViewOracle oracle);

    @Nullable
    GitRefType createDialog(@NotNull RepoKey repoKey, @NotNull DialogParent parent);

}
