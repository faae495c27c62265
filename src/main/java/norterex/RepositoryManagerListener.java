package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

// what the repository manager reports: repositories opened, changed and closed, and operations starting and finishing on them
public interface RepositoryManagerListener {
    void repositoriesUpdated(@NotNull Set added, @NotNull Set removed, @NotNull Set changed);

    void repositoriesClosed(@NotNull Set repositories);

    void repositoryStateChanged(@NotNull RepoRef2 repository, boolean switched);

    void eventStarted(@NotNull RepositoryEvent event);

    void eventFinished(@NotNull RepositoryEvent event);
}
