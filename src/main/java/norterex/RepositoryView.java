/*
 * View over commits that supports lookup, ancestry checks, linking and replacing commits,
 * selection, activity and refresh, plus an index state. findRevision and findParent may return
 * null.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface RepositoryView {
  @Nullable
  CommitRef findRevision(CommitRef ref);
  @Nullable
  CommitRef findParent(CommitRef ref);
  boolean isAncestor(CommitRef start, CommitRef who);
  void link(CommitRef first, CommitRef second);
  void unlink(CommitRef commitRef, CommitRef commitRef2);
  void replace(CommitRef original, CommitRef newRef);
  boolean contains(CommitRef ref);
  void select(CommitRef ref);
  CommitRef getSelected();
  void deselect(CommitRef ref);
  void clearSelection();
  void setActive(boolean active);
  void refresh();
  boolean isLoaded();
  boolean isBusy();
  IndexState getState();
  void setState(IndexState state);
  /**
   * Returns a raw Collection, so its element type is not checked.
   */
  Collection getItems();
}
