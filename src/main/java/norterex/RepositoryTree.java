package norterex;

import java.nio.file.Path;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree of repositories and groups in the repositories view; changes are made while holding its lock.
 */
public interface RepositoryTree {

    Object computeLocked(@NotNull Supplier<?> action);

    void runLocked(@NotNull Runnable action);

    /** Adds the repository at the path (a worktree or submodule when nested) to the group; returns its node. */
    @NotNull
    RepoRef2 addRepository(@NotNull Path path, boolean nested, @Nullable RepositoryNode group);

    /** The group the node is in, null for the top level. */
    @Nullable
    RepositoryNode getGroup(@NotNull RepositoryNode node);

    @Nullable
    RepoRef2 findRepository(@NotNull Path path);

    void removeRepositories(@NotNull Set<RepoRef2> repositories, @NotNull Set<RepositoryNode> groups);
}
