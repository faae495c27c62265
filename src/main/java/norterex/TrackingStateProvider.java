/*
 * Looks up branch tracking state per repository key, returning null if absent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TrackingStateProvider
{
  @Nullable
  BranchTrackingState getState(@NotNull RepoKey key);
}
