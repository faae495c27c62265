/*
 * Finds the commit graph for a repository key; NONE returns null for every key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NetResolver {
    NetResolver NONE = (k) -> {
        return null;
    };

    @Nullable
    CommitNet getCommitNet(@NotNull RepoKey key);
}
