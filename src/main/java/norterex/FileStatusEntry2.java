/*
 * Read-only view of one status entry: stage, kind, worktree and index modes and object ids, path
 * range, change type, times, size and flags. Entries nest as children with a depth; nullable
 * getters may return null, and getStageEntry accepts a null stage.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileStatusEntry2 {

  int getStage();

  @Nullable EntryKind getKind();

  @Nullable PathKind getMode();

  @Nullable PathKind getIndexMode();

  @Nullable CommitId getObjectId();

  @Nullable CommitId getIndexObjectId();

  int getLength();

  @Nullable ObjectModeInfo getStageEntry( @Nullable Stage stage );

  @NotNull Range getPath();

  @NotNull ChangeType3 getChangeType();

  int getDepth();

  @NotNull FileStatusEntry2[] getChildren();

  boolean isConflicted();

  boolean isTracked();

  boolean isStaged();

  long getModifiedTime();

  long getSize();

  long getCreatedTime();

  int getFlags();

  boolean isTree();

  boolean isAssumeUnchanged();

  boolean isSkipWorktree();

}
