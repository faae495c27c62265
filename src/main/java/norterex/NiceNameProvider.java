/*
 * Maps a commit in a repository to a readable name, or returns null when there is none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NiceNameProvider {
    @Nullable
    String getNiceName(@NotNull RepoKey repoKey, @NotNull CommitId oxid);
}
