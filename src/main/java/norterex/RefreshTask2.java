/*
 * Refresh task for one repository that also serves as the CancelFlag passed into the repository
 * refresh. performRefresh refreshes the whole repository when the path collection is empty, and
 * otherwise expands the paths and refreshes that set. In both cases the refresh happens only when
 * RepoConfig.isAvailable is false or the in-progress handler returns true. Refresh failures become
 * GitException2, are reported on the UI thread when a progress monitor exists, and are rethrown.
 * mergeWith combines two tasks for the same repository into a new one.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RefreshTask2 extends MergeableTask implements CancelFlag
{
	private static final Logger LOG;

	static
	{
		LOG = LoggerFactory.getLogger ( "norterex.refresh.thread" );
	}

	/**
	 * Returns the Git directory found for the repository, or the repository path itself, with a
	 * logged warning, when none is found.
	 */
	@NotNull
	public static Path resolveAdminRoot (final Path repositoryPath)
	{
		final Path adminRoot = RepoConfig.findGitDir(repositoryPath);
		if (adminRoot == null)
		{
			RefreshTask2.LOG.warn ("Could not detect admin root for repository at '" + repositoryPath + "'");
			return repositoryPath;
		}
		return adminRoot;
	}

	private final RepoTarget repository;
	private final ClientEnvironmentFactory environment;
	private final Runnable finishRunnable;
	private final RefreshSink sink;
	private final RefreshListener listener;
	private final UiContext progressMonitor;
	private final RepositoryInProgressHandler inProgressHandler;

	/**
	 * Set by cancel; the refresh sees it through isCancelled because this task is passed as the
	 * CancelFlag.
	 */
	private boolean cancelled;

	public RefreshTask2 (@NotNull final RepoTarget repository, @NotNull final Collection paths, final boolean full, @NotNull final ClientEnvironmentFactory environment, @Nullable final Runnable finishRunnable, @NotNull final RepositoryInProgressHandler inProgressHandler, @NotNull final RefreshSink sink, @NotNull final RefreshListener listener, @Nullable final UiContext progressMonitor) {
		super (repository, paths, full);
		this.repository = repository;
		this.environment = environment;
		this.finishRunnable = finishRunnable;
		this.inProgressHandler = inProgressHandler;
		this.sink = sink;
		this.listener = listener;
		this.progressMonitor = progressMonitor;
	}

	@Override
	public boolean isCancelled ()
	{
		return this.cancelled;
	}

	@Override
	public String toString ()
	{
		return PathUtils.toDisplayString (this.repository.getPath ()) + " (" + this.getPaths ().size () + ")";
	}

	/**
	 * Lombok's SneakyThrows lets checked exceptions from the calls below propagate without a
	 * throws clause.
	 */
	@Override
	@SneakyThrows
	public void performRefresh (@NotNull final Runnable startRunnable)
	{
		final Collection paths = this.getPaths ();
		if (RefreshTask2.LOG.isDebugEnabled ())
		{
			RefreshTask2.LOG.debug ("Processing task " + this.repository + ": " + paths);
		}

		final Path repositoryPath = this.repository.getPath ();
		PerfLog.log ( "SgProjectRefreshTask.perform of " + paths.size () + " paths for " + repositoryPath);
		try
		{
			if (paths.isEmpty ())
			{
				RefreshTask2.LOG.debug ( " ... empty ");
				// Because of short-circuiting, the in-progress handler is consulted only when the
				// repository reports as available.
				if (!RepoConfig.isAvailable (repositoryPath, false, this.repository.getOptions ())
					|| this.inProgressHandler.handleRepositoryInProgress (repositoryPath))
				{
					try
					{
						this.repository.refresh (this.environment);
					}
					catch (GitException2 e)
					{
						throw new RefreshException (e);
					}
				}
			}
			else
			{
				// Expansion is relative to both the work tree and the admin root, so paths under
				// either one can be resolved.
				final ExpandedPaths expandedPaths = ExpansionUtil.expand (paths, new ExpansionContext (repositoryPath, resolveAdminRoot (repositoryPath)), true);

				final boolean isRepoAvailable = RepoConfig.isAvailable (repositoryPath, false, this.repository.getOptions ())
												&& !this.inProgressHandler.handleRepositoryInProgress ( repositoryPath );
				if ( !isRepoAvailable )
				{
					final Set paths2 = new HashSet ( expandedPaths.getPaths ( true, true ) );
					// an incomplete expansion falls back to refreshing the whole repository
					if ( expandedPaths.isTruncated () || expandedPaths.isIncomplete () )
					{
						// When expansion was truncated or incomplete, the root spec is added, so
						// the refresh covers the whole tree instead of a partial set.
						paths2.add( new PathSpec(Range.ROOT, TreeNode.ROOT));
					}
					if ( !paths2.isEmpty () )
					{
						RefreshTask2.LOG.debug ( " ... performing start-runnable." );
						// The start runnable runs only when there is something to refresh, and
						// always before the refresh begins.
						startRunnable.run();

						RefreshTask2.LOG.debug ( " ... starting local refresh." );
						this.repository.refresh ( paths2, this.listener, this, this.environment );
					}
					else
					{
						RefreshTask2.LOG.debug ( " ... expanded paths are empty." );
						PerfLog.log ( " ... empty" );
					}
				}
			}
			// Runs after either branch finishes normally. A RefreshSkippedException, caught below
			// and ignored, or a RefreshException ends the task without running it.
			if ( this.finishRunnable != null)
			{
				RefreshTask2.LOG.debug ( " ... performing finish-runnable." );
				this.finishRunnable.run ();
			}
		}
		catch (final RefreshSkippedException e)
		{
		}
		catch (final RefreshException e)
		{
			final Throwable cause = e.getCause ();

			// Keeps the detail text when the cause is itself a GitException2, and passes null
			// otherwise.
			final GitException2 ex = new GitException2 (e, cause instanceof GitException2 ? ((GitException2)cause).getDetail () : null);
			if (this.progressMonitor != null)
			{
				UiThread.runLater (() ->
				{
					final SgErrorMessage em = ErrorReporter.report (ex, "Refreshing", false, this.progressMonitor);
					em.handle ((ErrorCallback)i ->
					{
						// The callback acts only for a recoverable StorageException and then hands
						// an EXECUTABLE error to the sink.
						if (!(cause instanceof StorageException) || !((StorageException)cause).isRecoverable ())
							return;
						this.sink.handle (RefreshErrorKind.EXECUTABLE, this.progressMonitor);
					});
				});
			}

			// Rethrown whether or not a report was scheduled, so the caller still sees the
			// failure.
			throw ex;
		}
	}

	@Override
	public void cancel ()
	{
		synchronized (this)
		{
			this.cancelled = true;
		}
	}

	@Override
	public MergeableTask mergeWith (final MergeableTask task)
	{
		// Merging is only defined for tasks on the same repository instance.
		Check.isTrue (task.getRepository () == this.repository);
		final Collection newPaths = new ArrayList ();
		newPaths.addAll ( this.getPaths () );
		newPaths.addAll ( task.getPaths () );
		// The merged task keeps both path lists in order, duplicates included, and takes fullness,
		// finish runnable, sink, listener and monitor from this task only. Its handler calls both
		// original handlers every time and returns true if either does. The cast on the other
		// handler requires the other task to be a RefreshTask2.
		return new RefreshTask2 (this.repository, newPaths, this.isFull (), this.environment, this.finishRunnable, (RepositoryInProgressHandler) path -> {
			final boolean running = this.inProgressHandler.handleRepositoryInProgress ( path );
			final boolean newRunning = ((RefreshTask2)task).inProgressHandler.handleRepositoryInProgress ( path );
			return running || newRunning;
		}, this.sink, this.listener, this.progressMonitor);
	}
}
