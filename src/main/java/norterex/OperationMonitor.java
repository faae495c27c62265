package norterex;

import org.jetbrains.annotations.NotNull;

/** Told when a remote operation (fetch, pull) has finished on a repository, e.g. to refresh what shows it. */
@FunctionalInterface
public interface OperationMonitor {
    OperationMonitor NONE = repository -> {
    };

    void finished(@NotNull RepoKey repository);
}
