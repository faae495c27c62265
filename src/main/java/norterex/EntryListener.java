/*
 * Callback for each entry, given its commit, branch and index; NONE ignores every call.
 */
package norterex;

public interface EntryListener {
  public static final EntryListener NONE = new NoOpEntryListener();
  void onEntry(CommitRef commit, BranchRef reference, long entryIndex);
}
