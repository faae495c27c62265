/*
 * Table column labelled Modification that orders and describes file-log rows. Each row is either a
 * CommitEntry, handled by CommitEntries, or is treated as a FileChangeEntry and handled by its
 * change type. The column reports itself as not sortable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ModificationColumn
  extends ColumnBase<FileEntry>
{

  public ModificationColumn()
  {
    super("Modification");
  }

  @Override
  public int compare(@NotNull FileEntry entry1, @NotNull FileEntry entry2, boolean descending)
  {
    // In a mixed pair, a commit entry ranks before a change entry, by passing -1 or +1 through
    // applyOrder with the descending flag.
    if (entry1 instanceof CommitEntry) {
      final CommitEntry commit1 = (CommitEntry) entry1;
      if (entry2 instanceof CommitEntry) {
        final CommitEntry commit2 = (CommitEntry) entry2;
        return CommitEntries.compare(commit1, commit2, descending);
      } else {
        return CompareUtil.applyOrder(-1, descending);
      }
    } else {
      if (entry2 instanceof CommitEntry) {
        return CompareUtil.applyOrder(+1, descending);
      } else {
        // Two change entries compare by their change type's getOrder value. Any row that is not a
        // CommitEntry is cast to FileChangeEntry.
        final int diff = CompareUtil.compare(((FileChangeEntry) entry1).getChangeType().getOrder(),
                                    ((FileChangeEntry) entry2).getChangeType().getOrder());
        return CompareUtil.applyOrder(diff, descending);
      }
    }
  }

  @Override
  public String describe(@NotNull FileEntry entry)
  {
    if (entry instanceof CommitEntry) {
      final CommitEntry commit = (CommitEntry) entry;
      return CommitEntries.describe(commit);
    } else {
      return describeChangeType(((FileChangeEntry) entry).getChangeType());
    }
  }

  @Override
  protected boolean isSortable()
  {
    return false;
  }

  /**
   * Each FileChangeType has a fixed label. Any other value throws CommitNetException carrying its
   * text, which is "null" for null.
   */
  @NotNull
  private static String describeChangeType(FileChangeType type)
  {
    if (type == FileChangeType.UNMODIFIED) {
      return "Unmodified";
    } else if (type == FileChangeType.MODIFIED) {
      return "Modified";
    } else if (type == FileChangeType.ADDED) {
      return "Added";
    } else if (type == FileChangeType.DELETED) {
      return "Deleted";
    } else if (type == FileChangeType.RENAMED) {
      return "Renamed";
    } else if (type == FileChangeType.RENAMED_MODIFIED) {
      return "Renamed-modified";
    } else if (type == FileChangeType.COPIED) {
      return "Copied";
    } else if (type == FileChangeType.MODE_MODIFIED) {
      return "Mode-modified";
    } else {
      throw new CommitNetException(String.valueOf(type));
    }
  }
}
