/*
 * Runs background remote polling and fetching for enabled repositories. The constructor starts a
 * timer that calls runPoll every 10000 ms, and start also runs one pass at once. Each pass picks
 * repositories that are due from their tracking-state times and polls them. It then fetches only
 * those that were due for a fetch and whose poll reported an update. authFailures, cancelledPaths
 * and resetPolls carry state from one pass to the next, and resetPolls is also written by the
 * prompt-close listener on another thread.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

public class BackgroundFetchScheduler
{
	private static final Logger LOG = LoggerFactory.getLogger ( "norterex.repository.backgroundFetch" );

	/**
	 * Poll interval in seconds (default 300). It is read with getValue on every pass, so a changed
	 * value takes effect on the next timer tick.
	 */
	private static final IntProp BACKGROUND_POLL_DELAY;
	/**
	 * Maps a repository path to how many polls failed with GitException2. At 3 or more, runPoll
	 * skips that path, and nothing in this class lowers the count.
	 */
	private final Map authFailures;

	static
	{
		BACKGROUND_POLL_DELAY = new @QPropDescI ( key = "background.poll.delay", def = 300, needsRestart = false, alternates = "repositories.background.poll.delay", desc = "The delay\\/frequency in seconds for which NorteRex will poll (`git ls-remote`) /remote/ repositories, if enabled in the Preferences, section *Background Commands*." ) BackgroundPollDelayDesc ();
	}

	private final RepositoryList repositories;
	private final TrackingStore trackingStates;
	private final ClientEnvironmentProvider clientEnvironmentFactory;
	private final BackgroundSemaphore semaphore;
	private final ClientEnvironmentGlobalsSource globalsFactory;
	private final Settings settings;
	private final PasswordProvider passwordProvider;
	private final BackgroundPolicy policy;
	@NotNull
	private final PromptSettings prompts;
	/**
	 * Construction time; fetches stay held off until BackgroundFetch.getInitialDelayMillis() has
	 * passed since this moment.
	 */
	private final long startTime;
	private final BackgroundExecutor fetchExecutor;

	/**
	 * Paths whose credential prompt was cancelled during the most recent poll run. The set is
	 * replaced after each run rather than merged.
	 */
	private Set cancelledPaths;
	/**
	 * When true, the next pass treats every last-poll and last-fetch time as 0, so each eligible
	 * repository counts as due. The pass clears it again after building its lists.
	 */
	private boolean resetPolls;

	/**
	 * Builds the scheduler, which also starts its timer, and runs the first pass synchronously on
	 * the calling thread.
	 */
	public static void start (@NotNull final RepositoryList repositories, @NotNull final TrackingStore trackingStates, @NotNull final BackgroundPolicy policy, @NotNull final PromptSettings prompts, @NotNull final ClientEnvironmentProvider clientEnvironmentFactory, @NotNull final BackgroundSemaphore semaphore, @NotNull final ClientEnvironmentGlobalsSource globalsFactory,
		@NotNull final Settings settings, @NotNull final PasswordProvider passwordProvider, @NotNull final TaskRunner executor)
	{
		new BackgroundFetchScheduler (repositories, trackingStates, clientEnvironmentFactory, semaphore, globalsFactory, settings, passwordProvider, policy, prompts, executor).runPoll();
	}

	private BackgroundFetchScheduler (@NotNull final RepositoryList repositories, @NotNull final TrackingStore trackingStates, @NotNull final ClientEnvironmentProvider clientEnvironmentFactory, @NotNull final BackgroundSemaphore semaphore, @NotNull final ClientEnvironmentGlobalsSource globalsFactory, @NotNull final Settings settings, @NotNull final PasswordProvider passwordProvider, @NotNull final BackgroundPolicy policy, @NotNull final PromptSettings prompts, @NotNull final TaskRunner executor)
	{
		super ();
		this.authFailures = new HashMap ();
		this.cancelledPaths = new HashSet ();
		this.repositories = repositories;
		this.trackingStates = trackingStates;
		this.clientEnvironmentFactory = clientEnvironmentFactory;
		this.semaphore = semaphore;
		this.globalsFactory = globalsFactory;
		this.settings = settings;
		this.passwordProvider = passwordProvider;
		this.policy = policy;
		this.prompts = prompts;
		this.fetchExecutor = new BackgroundExecutor ( "Background fetch" );
		// The timer holds this instance and hands runPoll to the given task runner every 10000 ms.
		new BackgroundFetchTimer (this, 10000L, true, executor).start ();
		this.startTime = System.currentTimeMillis ();
		// Closing the prompts forces a full round on the next pass. The write is synchronized
		// because runPoll reads the flag from the timer's runner thread.
		prompts.addCloseListener ( () ->
		{
			synchronized (this)
			{
				this.resetPolls = true;
			}
		} );
	}

	/**
	 * Either early return leaves the semaphore untouched. Once past both checks, the finally block
	 * releases it, however the rest of the pass ends.
	 */
	final void runPoll ()
	{
		final boolean pollEnabled = this.policy.isPollEnabled ();
		final boolean fetchEnabled = this.policy.isFetchEnabled ();
		if (!pollEnabled)
		{
			LOG.debug ("disabled");
			return;
		}
		final String reason = this.semaphore.getBlockReason ();
		if (reason != null)
		{
			LOG.debug ( "semaphore: " + reason );
			return;
		}
		try
		{
			final long now = System.currentTimeMillis ();
			final List pollPaths = new ArrayList ();
			final List fetchPaths = new ArrayList ();
			// Repositories selected for background fetching; anything not in this set is at most
			// polled, and only when it is poll-only.
			final Set backgroundRefs = BackgroundRefs.collect (this.repositories, this.settings, this.passwordProvider);
			final boolean promptSuppressed = this.prompts.isPromptSuppressed ();

			for (final RepoRef2 r : (List<RepoRef2>) CollectionUtil.filter (this.repositories.getRepositories (), RefFilters.ALL))
			{
				if (!r.isEnabled ())
				{
					continue;
				}
				final boolean selected = backgroundRefs.contains ( r );
				final Path path = r.getPath ();
				final RepoPollState state = (RepoPollState)Check.check (this.trackingStates.getState (path, true));
				long lastPoll = 0L;
				long lastFetch = 0L;
				// Reads resetPolls under the same lock as the close listener, so the flag is seen
				// consistently while the two times are taken.
				synchronized (this)
				{
					lastPoll = (this.resetPolls ? 0L : state.getLastPollTime ());
					lastFetch = (this.resetPolls ? 0L : state.getLastFetchTime ());
				}
				if ( LOG.isDebugEnabled () )
				{
					LOG.debug ( "Repository: " + (selected ? "*" : " ") + r );
					LOG.debug ( "Last remote poll: " + new Date ( lastPoll ) );
					LOG.debug ( "Last remote fetch: " + new Date ( lastFetch ) );
				}
				final Integer failures = (Integer)this.authFailures.get ( path );
				// Three failed polls, for example, give a count of 3, and the repository is then
				// left out of every later pass.
				if (failures != null && failures >= 3 )
				{
					LOG.warn ( "Skipping " + path + " due to multiple authentication failures." );
				}
				else if ( this.cancelledPaths.contains (path) && !promptSuppressed) {
					// While prompts may still appear, a repository whose authentication was
					// cancelled waits until the prompts are suppressed or the next poll run
					// replaces cancelledPaths.
					LOG.debug ( "Authentication was cancelled for " + path + " -- waiting for passwords to be read." );
				}
				else if ( selected && !r.isPollOnly () && fetchEnabled && this.startTime + BackgroundFetch.getInitialDelayMillis () <= now && lastFetch + BackgroundFetch.getDelayMillis () < now )
				{
					// a fetch is always preceded by a poll
					fetchPaths.add (path);
					// The fetch branch needs a selected, non-poll-only repository with fetching
					// enabled, the initial delay elapsed and the fetch interval exceeded.
					pollPaths.add (path);
				}
				else if ((r.isPollOnly () || selected) && lastPoll + BackgroundFetchScheduler.BACKGROUND_POLL_DELAY.getValue () * 1000 < now )
				{
					// With the default 300 s, a repository last polled at time T is polled again
					// once now exceeds T + 300000 ms. Poll-only repositories qualify even when
					// they are not selected.
					pollPaths.add (path);
				}
			}
			synchronized (this)
			{
				// Cleared even when nothing was due, so a reset affects exactly one pass.
				this.resetPolls = false;
			}
			final Set updatedPaths = new HashSet ();
			if ( ! pollPaths.isEmpty () )
			{
				LOG.info ( "Running background poll: " + pollPaths );
				final HashSet newCancelledPaths = new HashSet ();
				final Set failedPaths = new HashSet ();
				// A false result means the run was stopped, polling was disabled or the executor
				// was busy. The pass then ends without fetching and without updating
				// cancelledPaths or authFailures.
				if (!this.pollRepositories (pollPaths, updatedPaths, newCancelledPaths, failedPaths))
				{
					return;
				}
				if (!this.prompts.isPromptSuppressed ())
				{
					// While prompts are suppressed, cancellations are dropped so those
					// repositories are tried again next pass.
					this.cancelledPaths = newCancelledPaths;
				}
				else
				{
					this.cancelledPaths = Collections.emptySet ();
				}
				for ( final Path path2 : (Set<Path>) failedPaths )
				{
					// Adds one per failed poll: absent becomes 1, and 2 becomes 3, which reaches
					// the skip threshold.
					this.authFailures.compute ( path2, (BiFunction<Path, Integer, Integer>) (k, e) -> e == null ? Integer.valueOf ( 1 ) : Integer.valueOf ( e + 1 ) );
				}
			}
			// only fetch repositories whose poll reported changes
			for ( final Iterator i = fetchPaths.iterator () ; i.hasNext (); )
			{
				final Path path2 = (Path)i.next ();
				if ( ! updatedPaths.contains ( path2 ) )
				{
					// A fetch candidate whose poll reported no update has its tracking state
					// cleared and is not fetched.
					this.trackingStates.clear ( path2 );
					i.remove ();
				}
			}
			if ( ! fetchPaths.isEmpty () )
			{
				LOG.info ( "Running background fetch: " + fetchPaths );
				this.fetchRepositories ( fetchPaths );
			}
		}
		finally
		{
			this.semaphore.release ();
		}
	}

	/**
	 * Polls the paths in order and returns false as soon as a stop is requested, polling is
	 * disabled or the executor is busy. Otherwise it returns true after every path has been tried.
	 * Each path is marked as fetching and the executor as busy for the duration, and the finally
	 * blocks undo both and release the tracking lock. An AuthException adds the path to
	 * cancelledPaths and a GitException2 adds it to failedPaths, and either way the loop
	 * continues.
	 */
	private boolean pollRepositories ( final Collection paths, final Set updatedPaths, final Set cancelledPaths, final Set failedPaths )
	{
		for ( final Object path : paths )
		{
			if ( this.semaphore.isStopRequested () )
			{
				return false;
			}
			if ( !this.policy.isPollEnabled () )
			{
				return false;
			}
			if ( this.fetchExecutor.isBusy () )
			{
				return false;
			}
			this.trackingStates.setFetching ( (Path)path, true );
			this.fetchExecutor.setBusy ( true );
			try
			{
				try
				{
					final ClientGlobals globals = this.globalsFactory.createClientEnvironmentGlobals ();
					final ClientEnvironmentRegistry environmentProvider = ClientEnvironmentRegistry.forFactory ( this.clientEnvironmentFactory, globals );

					Synchronizer.synchronize ( (Path)path, environmentProvider, this.trackingStates, this.fetchExecutor.getCancelFlag () );
					// A second synchronize overload that also takes the globals object runs after
					// the first for the same path.
					Synchronizer.synchronize ( (Path)path, environmentProvider, globals, this.trackingStates, this.fetchExecutor.getCancelFlag () );

					// The state is read only after both synchronize calls, so isUpdated reflects
					// this poll.
					final RepoPollState state = (RepoPollState)Check.check (this.trackingStates.getState ((Path)path, false));
					if ( state.isUpdated () )
					{
						updatedPaths.add ( path );
					}
				}
				catch ( final AuthException e )
				{
					LOG.info ( "Authentication cancelled for " + path );
					cancelledPaths.add ( path );
				}
				catch ( final GitException2 e2 )
				{
					LOG.error ( e2.getMessage (), e2 );
					failedPaths.add ( path );
				}
				finally
				{
					this.trackingStates.releaseLock ( (Path)path );
				}
			}
			finally {
				this.fetchExecutor.setBusy ( false );
				this.trackingStates.setFetching ( (Path)path, false );
			}
		}
		return true;
	}

	/**
	 * Fetches each path in order and stops silently on a stop request, on polling or fetching
	 * being disabled, or while the executor is busy. AuthException and GitException2 are logged
	 * per path and the loop moves on.
	 */
	private void fetchRepositories (final Collection fetchPaths) {
		for ( final Object path : fetchPaths )
		{
			if ( this.semaphore.isStopRequested () )
			{
				return;
			}
			final boolean pollEnabled = this.policy.isPollEnabled ();
			final boolean fetchEnabled = this.policy.isFetchEnabled ();
			if (!pollEnabled || !fetchEnabled)
			{
				return;
			}
			if ( this.fetchExecutor.isBusy () )
			{
				return;
			}
			this.trackingStates.setFetching ( (Path)path, true );
			try
			{
				try
				{
					if (!BackgroundFetch.fetchRepository(new RepoKey ( (Path)path ), true, true, ClientEnvironmentRegistry.forFactory(this.clientEnvironmentFactory, this.globalsFactory.createClientEnvironmentGlobals()), this.settings, ProgressMonitor3.NONE, CancelFlag.NONE))
					{
						// A false result from fetchRepository only logs a warning, and the
						// tracking resync below still runs.
						LOG.warn ( "Skipping invalid " + path );
					}
					// Opens a fresh environment for the resync; try-with-resources closes it once
					// synchronize returns or throws.
					try ( final RepoContext4 environment = this.clientEnvironmentFactory.createClientEnvironment ( new RepoKey ( (Path)path ) ) )
					{
						Synchronizer.synchronize ( (Path)path, ClientEnvironmentRegistry.forEnvironment(environment), this.trackingStates, this.fetchExecutor.getCancelFlag () );
					}
					finally
					{
						// Clears the tracking state whether or not the resync succeeded.
						this.trackingStates.clear ( (Path)path );
					}
				}
				catch ( final AuthException e )
				{
					LOG.info ( "Cancelled" );
				}
				catch ( final GitException2 e2 )
				{
					LOG.error ( "Failed to update repository tracking state for " + path + ": " + e2.getMessage () );
				}
			}
			finally
			{
				this.trackingStates.setFetching ( (Path)path, false );
			}
		}
	}
}
