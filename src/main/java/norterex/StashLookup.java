/*
 * Read access to stashes: their commit ids, and the entry for one id, which may be null.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StashLookup {

  @NotNull
  Set<CommitId> getStashIds ();

  @Nullable
  StashEntry getStashEntry ( CommitId commitId );
}
