package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs an operation that rewrites a repository's history, under the name of the action that started it. */
public interface RepoOperationRunner {
    /**
     * The repository may be null; name is that of the action that started the operation.
     */
    void run(@Nullable RepoKey repository, @NotNull String name, @NotNull Runnable operation);
}
