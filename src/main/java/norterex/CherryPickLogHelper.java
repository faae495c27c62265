/*
 * Supplies the per-commit values that LogHelper needs for a cherry-pick. getCommitId returns the
 * commit's repository directory, getRepositoryPath returns the commit's id, and getMessage returns
 * the commit message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CherryPickLogHelper extends LogHelper {
  
  /**
   * Kept for reference to the action that created this helper.
   */
  final @NotNull CherryPickAction owner;

  CherryPickLogHelper(CherryPickAction owner, String settings, RepoEnvironment repoEnvironment) {
    super(settings, repoEnvironment);
    this.owner = owner;
  }

  @Override
  protected @Nullable Range getCommitId(@NotNull TreeItem commit) {
    final RepositoryAccess repository = commit.getRepository();
    return repository.getDirectory(true);
  }

  @Override
  protected CommitId getRepositoryPath(@NotNull TreeItem commit) {
    return commit.getCommitId();
  }

  @Override
  protected @Nullable String getMessage(@NotNull TreeItem commit) {
    return commit.getMessage();
  }
}
