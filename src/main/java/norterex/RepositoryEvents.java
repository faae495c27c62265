package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Changes of the repository list: repositories added, updated or removed, and groups changed. */
public interface RepositoryEvents {
    void onRepositoryAdded(@NotNull RepoHandle handle);

    /** The repository's state changed; {@code activate}: it is to be selected. */
    void onRepositoryUpdated(@NotNull RepoRef2 ref, boolean activate);

    void onRepositoryRemoved(@NotNull RepoHandle handle);

    void onRepositoriesChanged(@NotNull Set<RepoRef2> refs);

    void onGroupsChanged(@NotNull Set<RepoGroup> added, @NotNull Set<RepoGroup> removed, @NotNull Set<RepoGroup> changed);
}
