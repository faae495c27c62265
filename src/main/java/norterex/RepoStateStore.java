package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Log state and the info of each repository, kept while the program runs. */
public interface RepoStateStore {
    @Nullable
    LogRepoState getRepoState(@NotNull RepoKey repoKey);

    void setRepoState(@NotNull RepoKey repoKey, @Nullable LogRepoState repoState);

    @Nullable
    RepoInfo getRepoInfo(@NotNull RepoKey repoKey);

    void setRepoInfo(@NotNull RepoKey repoKey, @Nullable RepoInfo repoInfo);
}
