package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A node of the repositories tree; a group node has no repository.
 */
public interface RepositoryNode {
    @Nullable
    Repository getRepo();
}
