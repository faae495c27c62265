/*
 * RepoChangeListener.NO_OP implementation that ignores open, close and update events for every
 * repository view.
 */
package norterex;

class NoOpRepoChangeListener implements RepoChangeListener {
  @Override
  public void onOpen(RepositoryView repoView) {
  }

  @Override
  public void onClose(RepositoryView repoView) {
  }

  @Override
  public void onUpdate(RepositoryView repoView) {
  }
}
