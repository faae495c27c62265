/*
 * Holds a set of repositories and, when applied, fetches their remotes through the shared
 * FetchCommand, reading the fetch-only-current-remote setting at that moment rather than at
 * construction.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class FetchRemotesOperation
  extends RepoSetHolder
{
  FetchRemotesOperation(FetchOperation owner, Set newResources, RepoEnvironment environment, FetchCommand fetchOperation)
  {
    super(newResources, environment);
    this.owner = owner;
    this.fetchCommand = fetchOperation;
  }

  @Override
  protected boolean applyTo(@NotNull Set repoKeys)
  {
    return this.fetchCommand.fetchAll(repoKeys, FetchOperation.FETCH_ONLY_CURRENT_REMOTE_PROP.getValue());
  }

  final FetchCommand fetchCommand;
  final FetchOperation owner;
}
