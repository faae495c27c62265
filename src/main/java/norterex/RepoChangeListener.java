/*
 * Receives open, close and update events for a repository view; NO_OP ignores them.
 */
package norterex;

public interface RepoChangeListener {
  public static final RepoChangeListener NO_OP = new NoOpRepoChangeListener();
  void onOpen(RepositoryView repoView);
  void onClose(RepositoryView repoView);
  void onUpdate(RepositoryView repoView);
}
