package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The options a repository's Log was last opened with, kept while the program runs. */
public interface RepoLifecycle {
    @Nullable
    RepoOptions getRepoOptions(@NotNull RepoKey repoKey);

    void setRepoOptions(@NotNull RepoKey repoKey, @Nullable RepoOptions repoOptions);
}
