/*
 * Immutable pairing of the repository an operation runs on with the operation's name, as passed to
 * listeners' eventStarted and eventFinished.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// an operation (refresh, fetch, ...) running on a repository
public final class RepositoryEvent {

    private final RepoRef2 repository;
    private final String name;

    public RepositoryEvent(@NotNull RepoRef2 repository, @NotNull String name) {
        this.repository = repository;
        this.name = name;
    }

    @NotNull
    public RepoRef2 getRepository() {
        return repository;
    }

    @NotNull
    public String getName() {
        return name;
    }
}
