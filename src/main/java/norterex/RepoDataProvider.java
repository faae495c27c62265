package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The log data (node cache, working tree, stashes) of the active repository and of any repository by key. */
public interface RepoDataProvider {
    @Nullable
    LogGraphLoader getNodeCacheFor(@NotNull RepoKey repoKey);

    @Nullable
    WorkCache getWorkCache();

    @Nullable
    Commit getStashCache();

    @NotNull
    WorkingTreeState getConfig();

    boolean isReady();
}
