/*
 * Builds graph node entries through static factories that share one private constructor, which
 * passes every field straight to GraphNode2. An entry carries either a commit id or a path-based
 * NamedStatus reference, never both from these factories.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitEntry extends GraphNode2 {

  public static CommitEntry create ( @NotNull final CommitId id, final boolean selected, final PushState pushState, @Nullable final Label label, final boolean pinned, final boolean pending ) {
    return new CommitEntry ( id, null, selected, pushState, label, pinned, pending );
  }

  /**
   * Path entries have no commit id. They start selected and pushable, with no label, unpinned and
   * not pending. Only this factory passes the new entry to register.
   */
  public static CommitEntry createFromPath ( @NotNull final String path, @NotNull final ChangeArea area ) {
    final CommitEntry entry = new CommitEntry ( null, new NamedStatus ( path, area ), true, PushState.pushable, null, false, false );
    register ( entry );
    return entry;
  }

  /**
   * Keeps every constructor field except the selected flag, which is replaced by flag, then
   * copyState carries further state over from the source; copy below skips that step.
   */
  public static CommitEntry copyWithFlag ( @NotNull final CommitEntry entry, final boolean flag ) {
    final CommitEntry result = new CommitEntry ( entry.getCommitId (), entry.getRef (), flag, entry.getPushState (), entry.getLabel (), entry.isPinned (), entry.isPending () );
    copyState ( result, entry );
    return result;
  }

  public static CommitEntry copy ( @NotNull final CommitEntry entry ) {
    return new CommitEntry ( entry.getCommitId (), entry.getRef (), entry.isSelected (), entry.getPushState (), entry.getLabel (), entry.isPinned (), entry.isPending () );
  }

  public static void copyInto ( final CommitEntry src, final CommitEntry dst, final Map map ) {
    GraphNode2.copyInto ( src, dst, map );
  }

  private CommitEntry ( @Nullable final CommitId id, @Nullable final NamedStatus ref, final boolean selected, @NotNull final PushState pushState, @Nullable final Label label, final boolean pinned, final boolean pending ) {
    super ( id, ref, selected, pushState, label, pinned, pending );
  }
}
