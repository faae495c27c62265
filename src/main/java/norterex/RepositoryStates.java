package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Requests to re-read the state of a repository (after a command changed it behind the views' backs); the
 * repository views listen for them.
 */
final class RepositoryStates {

    private static final List<Consumer<RepoKey>> LISTENERS = new CopyOnWriteArrayList<>();

    @NotNull
    private final RepoKey repository;

    private RepositoryStates(@NotNull RepoKey repository) {
        this.repository = repository;
    }

    static void addListener(@NotNull Consumer<RepoKey> listener) {
        LISTENERS.add(listener);
    }

    @NotNull
    static RepositoryStates get(@NotNull RepoKey repository) {
        return new RepositoryStates(repository);
    }

    void refresh() {
        for (Consumer<RepoKey> listener : LISTENERS) {
            listener.accept(repository);
        }
    }
}
