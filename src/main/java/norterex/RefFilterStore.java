package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The branch filter the Log shows a repository with, kept per repository. */
public interface RefFilterStore {
    @Nullable
    FilterValue getRepoFilter(@NotNull RepoKey repoKey);

    void setRepoFilter(@NotNull RepoKey repoKey, @Nullable FilterValue filterValue);
}
