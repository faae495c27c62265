/*
 * Runs fetchRepository on each repository key of one background round, turning failures on one
 * repository into command errors so the others still get fetched, while cancellation propagates.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BackgroundFetchTask
  extends ForEachRepoOperation
  implements RepoWorker
{

  protected BackgroundFetchTask(BackgroundFetch fetch, Set repoKeys, CancelSource cancelSource)
  {
    super(repoKeys, false);
    this.fetch = fetch;
    this.cancelSource = cancelSource;
  }

  @Override
  @Nullable
  protected EdtTask executeOnRepository(@NotNull RefKeyPath refKey, @NotNull RepoContext4 context, @NotNull GitCommand2 command, @NotNull CommandListener2 commandListener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag)
    throws AuthException
  {
    try
    {
      // Either the operation's cancel flag or the round's cancel source can stop the fetch; true
      // marks a background fetch, and false marks it as not periodic.
      boolean wasRepoFetched = BackgroundFetch.fetchRepository(refKey.getRepo(),true,false, ClientEnvironmentRegistry.forEnvironment(context), this.fetch.options, command.getMonitor(), new CombinedCancelFlag(cancelFlag, this.cancelSource));
      if (!wasRepoFetched)
        command.addError("Skipping invalid repository " + refKey.getRepo());
    }
    catch (AuthException e)
    {
      throw e;
    }
    catch (GitException2 e)
    {
      log.error(e.getMessage(), e);
      String msg = e.getMessage();
      command.addError(msg != null ? msg : "<unknown>");
    }
    // Returns null, so no follow-up EdtTask is produced.
    return null;
  }

  private static final Logger log = LoggerFactory.getLogger("norterex.repository.backgroundFetch");
  private final CancelSource cancelSource;
  final BackgroundFetch fetch;
}
