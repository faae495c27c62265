/*
 * Listener used as EntryListener.NONE; it ignores every entry notification.
 */
package norterex;

class NoOpEntryListener implements EntryListener {
  @Override
  public void onEntry(CommitRef commit, BranchRef reference, long entryIndex) {
  }
}
