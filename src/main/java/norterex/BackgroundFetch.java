/*
 * Periodically fetches the remotes of open repositories in the background, and holds the static
 * helpers that do the work for one repository. create schedules an instance on the Scheduler. Each
 * run checks the state flags and the configured interval, collects the keys of open, fetchable
 * repositories and submits a BackgroundFetchTask, which calls fetchRepository for each key. run
 * reschedules itself in its finally block unless stop has set the stopped flag, and both use the
 * instance lock. fetchRepository fetches each enabled remote and SVN location, then releases its
 * environment before recursing into submodules.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class BackgroundFetch
  implements Runnable
{
  /**
   * Seconds to wait after startup; getInitialDelayMillis scales it to milliseconds, so the default
   * 30 gives 30000.
   */
  private static final IntProp initialDelayProp=new @QPropDescI(key = "background.fetch.initialDelay", def = 30, needsRestart = false, alternates = "repositories.background.fetch.initialDelay", desc = "The initial delay in seconds after application startup after which NorteRex will start fetching /remote/ repositories, if enabled in the Preferences, section *Background Commands*. The purpose of this delay is to alleviate the application immediately after startup, where you will usually want to have processing power to be focused on opened repositories (refreshing status, populating *Branches* view and *Journal*).") BackgroundFetchInitialDelayProp();
  /**
   * Minimum seconds between two background rounds, compared in run against lastFetchTime; the
   * default 1800 is 30 minutes.
   */
  private static final IntProp delayProp=new @QPropDescI(key = "background.fetch.delay", def = 1800, needsRestart = false, alternates = "repositories.background.fetch.delay", desc = "The delay\\/frequency in seconds for which NorteRex will fetch /remote/ repositories, if enabled in the Preferences, section *Background Commands*.") BackgroundFetchDelayProp();

  public static long getDelayMillis()
  {
    // Multiplying by the long literal makes the product long, so a large seconds value cannot
    // overflow int arithmetic.
    return 1000L*delayProp.getValue();
  }

  public static long getInitialDelayMillis()
  {
    return 1000L*initialDelayProp.getValue();
  }

  /**
   * Reads the flag from the remote's section keyed by its name. A missing key yields the default
   * true, so fetching is opt-out, and an unreadable config is logged and also treated as enabled.
   */
  public static boolean isFetchEnabled(BranchHandle branch, ReadableConfig config)
  {
    try
    {
      return config.getBoolean("remote",branch.getName(),"norterexBackgroundFetch",true);
    }
    catch (ConfigException ex)
    {
      log.warn(ex.getMessage());
      return true;
    }
  }

  public static void setFetchEnabled(BranchHandle branch, ConfigStore2 config, boolean isFetched)
  {
    // Enabling removes the key instead of writing true, because a missing key already reads as
    // true; only disabling stores an explicit false.
    if (isFetched)
      config.unset("remote",branch.getName(),"norterexBackgroundFetch");
    else
      config.setBoolean("remote",branch.getName(),"norterexBackgroundFetch",isFetched);
    config.save();
  }

  /**
   * Returns false when the repository's environment is not valid, and true when its SVN repository
   * is locked (nothing fetched) or after fetching. isBackgroundFetch also updates and refreshes
   * the working tree. isPeriodicFetch passes 2 instead of 0 to getEnvironment.
   */
  public static boolean fetchRepository(@NotNull RepoKey repoKey, boolean isBackgroundFetch, boolean isPeriodicFetch, @NotNull ClientEnvironmentRegistry registry, @NotNull Settings options, @NotNull ProgressMonitor3 task, @NotNull CancelFlag cancelFlag)
    throws GitException2
  {
    // Cancellation surfaces as AuthException, which the submodule loop and BackgroundFetchTask
    // rethrow instead of logging it as they do GitException2.
    if (cancelFlag.isCancelled())
      throw new AuthException();

    // The context may be replaced inside the remote loop; the finally block releases whichever
    // environment is current at that point.
    RepoContext4 context=registry.getEnvironment(repoKey,isPeriodicFetch ? 2 : 0);
    RepoResult repoResult;
    try
    {
      if (!context.isValid())
        return false;

      final RepoConfig repoConfig=context.getRepoConfig();

      // A locked SVN repository ends the call as a success, and the finally block still releases
      // the environment.
      try
      {
        if (context.getSvnRepository().isLocked(SvnLocation.DEFAULT))
          return true;
      }
      catch (VcsException e)
      {
        // Wrapped so callers only have to handle GitException2.
        throw new GitException2(e);
      }

      final ConfigStore2 configStore=repoConfig.getConfig();
      final RepoRefs repoRefs=RepoRefs.load(repoConfig);
      for (RefInfo remote: repoRefs.getRefInfos())
      {
        // Checked once per remote, so a pause request takes effect between two remote fetches, not
        // during one.
        final String lockPath=KeyedRepositoryProvider.keyOf(repoConfig);
        if (lockPath!=null)
        {
          // another operation asked for a pause: release the environment and acquire it again
          log.info("Background fetch paused by "+lockPath);
          context.close();
          context=registry.getEnvironment(repoKey,isPeriodicFetch ? 2 : 0);
        }

        if (!BackgroundFetch.isFetchEnabled(remote,configStore))
          continue;

        context.getFetchSupport().fetch(remote,null,false,false,false,0,task,CommandResult.DEFAULT);
        // Remote state is re-read after the fetch, and it is updated only when this remote's name
        // is among the known remote names; a null read skips the update.
        final RemoteState remoteRefs=new RemoteStateReader(context).read();
        if (remoteRefs!=null && remoteRefs.getRemoteNames().contains(new RemoteName(remote.getName())))
          RemoteStateReader.update(remote,context,task);

        // A one-element array lets the lambda record a change, since a captured local must be
        // effectively final; any reported change triggers one BRANCHES notification for this
        // remote.
        final boolean locks[]={false};
        PullFetchTask.refreshLocks(remote,repoKey,(repo, entry, changed) -> locks[0]=true,context,task);
        if (locks[0])
          RepositoryNotifier.notifyChanged(repoKey.getPath(),TreeNode.BRANCHES);
      }

      for (SvnRemote svnBranch: repoRefs.getSvnRemotes())
      {
        final SvnIntegration svnIntegration=context.getSvnIntegration();

        // An SVN location is skipped while any SVN operation is active, and also when its
        // svn-remote config disables it.
        if (svnIntegration.getActiveOperation()!=null)
          continue;

        final SvnLocation svnLocation=svnBranch.getLocation();
        if (!BackgroundFetch.isSvnFetchEnabled(svnLocation,configStore))
          continue;

        // CancelFlag.NONE is passed, so this switch does not observe cancelFlag.
        svnIntegration.switchBranch(svnLocation,task,CommandResult.DEFAULT,CancelFlag.NONE);
      }

      final Path rootDir=repoKey.getPath();
      // Only top-level calls update the working tree; the recursive submodule calls below pass
      // false.
      if (isBackgroundFetch)
      {
        WorkingTreeUpdater.update(rootDir,ClientEnvironmentRegistry.forEnvironment(context),options,CancelFlag.NONE);
        WorkingTreeUpdater.refresh(rootDir,options);
      }

      // Read while the environment is still held, because the submodule check below runs after the
      // release.
      repoResult=RepoResult.read(rootDir,repoConfig.getGitDir());
    }
    finally
    {
      registry.releaseEnvironment(context);
    }

    // submodules are fetched after the environment has been released, as each fetch acquires its own environment
    if (repoResult.has(RepoFeature.SUBMODULES))
    {
      // Both halves of the collected pair are concatenated and sorted with PathOrder.COMPARATOR,
      // so submodules are fetched in a fixed order by path.
      final ConfirmActionPair<Collection<Range>,Collection<Range>> submodulesToFetch=OperationRunner2.collectSubmodules(repoKey,registry,true);
      Collection<Range> sortedSubmoduleRanges=CollectionUtil.concat(new Collection[]{submodulesToFetch.first,submodulesToFetch.second});
      sortedSubmoduleRanges=CollectionUtil.sorted(sortedSubmoduleRanges,PathOrder.COMPARATOR);

      for (Range submoduleRange: sortedSubmoduleRanges)
        try
        {
          final RepoKey submoduleRepoKey=RepoKey.forSubmodule(repoKey,submoduleRange);
          // Recurses with isBackgroundFetch false, so nested submodules are fetched too, without
          // updating their working trees.
          final boolean wasRepoFetched=fetchRepository(submoduleRepoKey,false,isPeriodicFetch,registry,options,task,cancelFlag);
          if (!wasRepoFetched)
            log.debug("Skipping invalid submodule "+submoduleRepoKey.getPath());
        }
        catch (AuthException e)
        {
          // Cancellation aborts the remaining submodules; other failures are logged and reported
          // to the monitor, and the loop moves on to the next submodule.
          throw e;
        }
        catch (GitException2 e)
        {
          log.warn(e.getMessage(),e);
          final String msg=e.getMessage();
          task.onError(msg != null ? msg : "<unknown error>");
        }
    }

    return true;
  }

  @NotNull
  public static BackgroundFetch create(@NotNull RepositoryList repositories, @NotNull Settings options, @NotNull AbortResultMarker taskRunner, @NotNull BackgroundFetchState context, @NotNull Scheduler registry)
  {
    final BackgroundFetch task=new BackgroundFetch(repositories,options,taskRunner,context,registry);
    // Scheduled before it is returned, so a run can start immediately; keep the returned object to
    // call stop.
    registry.schedule(task);
    return task;
  }

  private BackgroundFetch(@NotNull RepositoryList repositories, @NotNull Settings options, @NotNull AbortResultMarker taskRunner, @NotNull BackgroundFetchState context, @NotNull Scheduler registry)
  {
    this.state=context;
    this.taskRunner=taskRunner;
    this.repositories=repositories;
    this.options=options;
    this.registry=registry;
  }

  @Override
  public void run()
  {
    try
    {
      final boolean isBackgroundFetchEnabled=state.isAutoFetchEnabled();
      final boolean isOnline=state.isOnline();
      // Returning here still reaches the finally block, so the task keeps being rescheduled and
      // resumes fetching once these flags change.
      if (!isBackgroundFetchEnabled || !isOnline)
        return;

      final long now=System.currentTimeMillis();
      // With lastFetchTime still 0, the first eligible run fetches at once; after a round at time
      // T, runs before T+1800000 ms return early under the default delay.
      if (lastFetchTime+BackgroundFetch.getDelayMillis()>now)
        return;

      final Set<RepoKey> repoKeys=new HashSet<RepoKey>();

      for (RepoRef2 repoRef: repositories.getRepositories())
      {
        if (!repoRef.isOpen() || !repoRef.isFetchable())
          continue;

        repoKeys.add(new RepoKey(repoRef.getPath()));
      }

      // lastFetchTime is updated only when there is work, so an empty repository list lets the
      // next run try again.
      if (repoKeys.isEmpty())
        return;

      lastFetchTime=now;

      // The same cancel source goes to the task and to its TaskInfo; the task combines it with
      // each repository's own flag.
      final CancelSource backgroundWorkList=CancelSource.create(true);

      taskRunner.submit(
        new BackgroundFetchTask(this,repoKeys,backgroundWorkList),
        new TaskInfo("Fetch (background)",backgroundWorkList).setBackground(true)
      );
    }
    finally
    {
      // Rescheduling shares the lock with stop, so once stopped is set this block cannot schedule
      // the task again.
      synchronized (this)
      {
        if (!stopped)
          registry.schedule(this);
      }
    }
  }

  public void stop()
  {
    synchronized (this)
    {
      stopped=true;
      registry.unschedule(this);
    }
  }

  /**
   * Follows the same opt-out rule as isFetchEnabled, keyed by the location's string form in the
   * svn-remote section.
   */
  private static boolean isSvnFetchEnabled(SvnLocation svnLocation, ReadableConfig config)
  {
    try
    {
      return config.getBoolean("svn-remote",svnLocation.toString(),"norterexBackgroundFetch",true);
    }
    catch (ConfigException ex)
    {
      log.warn(ex.getMessage());
      return true;
    }
  }

  private static final Logger log=LoggerFactory.getLogger("norterex.repository.backgroundFetch");
  private final BackgroundFetchState state;
  private final AbortResultMarker taskRunner;
  private final RepositoryList repositories;
  final Settings options;
  private final Scheduler registry;
  /**
   * Wall-clock milliseconds of the last round that submitted work; starts at 0.
   */
  private long lastFetchTime;
  /**
   * Read and written only under the instance lock.
   */
  private boolean stopped;
}
