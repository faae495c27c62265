/*
 * Loads a repository's log and produces the update that delivers the result to a LogModelListener.
 * loadLog opens a progress callback and a client environment, opens the log graph, resolves the
 * anchor into a selection and prepares a WorkCache. After closing the environment, it refreshes
 * the graph through an ExtraRefRowFilter that adds the anchor commit, initializes the RepoNode and
 * reports graph statistics. The returned update carries either the node and selection, the
 * repository state when it is not ready, or a Git error.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogModelLoader extends AbstractModelLoader {

	private static final Logger LOG = LoggerFactory.getLogger("norterex.log");

	private final RepoModel repository;
	private final RepoEvent source;
	private final AnchorRequest anchor;
	private final SharedClientEnvironmentFactory clientFactory;
	private final WorkingTreeConfig config;
	private final LogModifyHook viewOptions;
	@NotNull
	private final AnchorSelectionStore branchModel;
	private final java.util.Set selection;
	private final WorkingTreeState settings;
	private final ModelStore cache;
	private final LogLoader sessionFactory;
	@NotNull
	private final StatLogger listener;
	private final ModelRefresher modelBuilder;
	private final ProblemListener statsSink;
	private final RefreshHint rowFetcher;
	/**
	 * Explicit commit to select; when set, it takes precedence over the resolved anchor.
	 */
	private final CommitId selectedCommit;
	private final TreeEntryKind options;
	private final LogModelListener modelListener;
	private final WtStateFactory wtStateFactory;

	public LogModelLoader(
			@NotNull final RepoModel pSource,
			@NotNull final RepoEvent viewToUpdate,
			@Nullable final CommitId selectedCommit,
			@NotNull final AnchorRequest anchor,
			@NotNull final SharedClientEnvironmentFactory clientFactory,
			final WorkingTreeConfig config,
			final TreeEntryKind options,
			final LogModifyHook logViewOptions,
			final WtStateFactory wtStateFactory,
			@NotNull final AnchorSelectionStore branchModel,
			final java.util.Set selection,
			@NotNull final WorkingTreeState settings,
			@NotNull final ModelStore cache,
			@NotNull final LogLoader sessionFactory,
			@NotNull final StatLogger listener,
			@NotNull final ModelRefresher modelBuilder,
			@NotNull final ProblemListener statsSink,
			@NotNull final RefreshHint rowFetcher,
			@NotNull final LogModelListener modelListener,
			@NotNull final UiContext context) {
		super(viewToUpdate.getLabel());
		this.repository = pSource;
		this.source = viewToUpdate;
		this.selectedCommit = selectedCommit;
		this.anchor = anchor;
		this.clientFactory = clientFactory;
		this.config = config;
		this.options = options;
		this.viewOptions = logViewOptions;
		this.modelListener = modelListener;
		this.branchModel = branchModel;
		this.selection = selection;
		this.settings = settings;
		this.cache = cache;
		this.sessionFactory = sessionFactory;
		this.listener = listener;
		this.modelBuilder = modelBuilder;
		this.statsSink = statsSink;
		this.rowFetcher = rowFetcher;
		this.wtStateFactory = wtStateFactory;
	}

	/**
	 * Authentication failures propagate to the caller. A GitException2 is logged and delivered as
	 * the error, with a null node and selection. When the repository is neither ready nor in the
	 * CLONING state, the update carries only that state, with no node or error.
	 */
	@Override
	@Nullable
	protected ModelUpdate loadLog(
			@NotNull final CommandResult power,
			@NotNull final CancelFlag cancelToken)
			throws AuthException {
		LOG.debug("Initialize " + source + " (anchorToDisplay=" + anchor.getAnchorToDisplay() + ";anchorCommit=" + anchor.getAnchorCommit() + ")");

		final RepoKey key = source.getRepoKey();
		RepoNode result = null;
		GitException2 error = null;
		Selection selectionToRestore = null;
		try {
			final RepoNode model = new RepoNode(repository, source, settings, cache, clientFactory, modelBuilder, statsSink);
			final long loadStart = Clock.now();
			final ClientGlobals committerMode;
			LogGraphLoader logGraphLoader;
			WorkCache workCache;
			Selection selectionToSet;
			// Both resources close in reverse order on any exit, including the early not-ready
			// return. The environment is closed before refresh, which receives the client factory
			// instead.
			try (ProgressCallback2 progressUpdater = sessionFactory.openProgress(key, power)) {
				LogDisplayOptions logOptions;
				CommitId anchorCommitId;
				try (RepoContext4 clientEnvironment = clientFactory.createClientEnvironment(key)) {
					committerMode = clientEnvironment.getGlobals();
					logOptions = new LogDisplayOptions(LogDisplayOptions.DEFAULT_MODE, false, sessionFactory.getConfig().getSpec());

					final RepoLogSource src = wtStateFactory.createWtState(model);
					logGraphLoader = LogGraphLoader.open(source.getRepoKey(), false, options, viewOptions, Range.ROOT, selectedCommit, false, clientEnvironment, logOptions, src, listener, cancelToken);

					final GitFlowContext repoState = logGraphLoader.getLog().getLayout();
					if (!LogGraphLoader.isReadyState(repoState) && repoState.getState() != RepoState.CLONING) {
						return r -> modelListener.setModel(repository, source, null, null, repoState, null);
					}

					workCache = new WorkCache(config, true, viewOptions, branchModel);

					// The anchor resolves against the opened log context through the cache's
					// lookup; a null anchor gives a null id.
					final CommitAnchor anchorCommit = anchor.getAnchorToDisplay();
					final LogContext context = logGraphLoader.getLog();
					final AnchorResolver commitLookup = workCache.createLookup(context);
					anchorCommitId = anchorCommit != null ? commitLookup.resolve(anchorCommit) : null;

					// Selection priority is selectedCommit, then the resolved anchor id, else
					// none. Example: with no selected commit and an anchor resolving to commit X,
					// the result is a SET selection on X with that anchor.
					if (selectedCommit != null) {
						selectionToSet = new Selection(selectedCommit, anchorCommit, SelectionMode.SET);
					} else if (anchorCommitId != null) {
						selectionToSet = new Selection(anchorCommitId, anchorCommit, SelectionMode.SET);
					} else {
						selectionToSet = null;
					}

					workCache.prepare(context, selection, anchorCommit);
				}

				// markRefreshRequested precedes refresh. The filter receives anchorCommitId as its
				// extra commit, so a null anchor adds nothing.
				logGraphLoader.markRefreshRequested();
				logGraphLoader.refresh(clientFactory, new ExtraRefRowFilter(this, workCache.getKeys(), true, Collections.emptySet(), workCache, anchorCommitId), logOptions, sessionFactory.getGraphOptions(true),
						rowFetcher, sessionFactory.getHistoryOptions(), sessionFactory.wrapProgress(progressUpdater), cancelToken);
			}
			model.initialize(logGraphLoader, workCache, committerMode);
			final long t1 = Clock.now();
			// The logged time spans from just after the RepoNode is built through its
			// initialization.
			LOG.info("Initial building of Log for " + logGraphLoader.getSettings() + " took " + (t1-loadStart) + "ms (logOnlyHead=" + logGraphLoader.isDetailed() + ")");
			result = model;

			selectionToRestore = selectionToSet;
			final LogGraph lastCommit = logGraphLoader.getGraph();
			// Reports the graph id with the node count, ref count and node cache size.
			statsSink.report(lastCommit.getId(), new IntPair(lastCommit.getNodes().size(), lastCommit.getRefs().size(), logGraphLoader.getNodeCache().getCount()));
		} catch (final AuthException ex) {
			throw ex;
		} catch (final GitException2 e) {
			LOG.error(e.getMessage(), e);
			error = e;
		}

		// Locals reassigned in the try are copied to finals because a lambda can only capture
		// effectively final variables. Result and selection stay null after a GitException2.
		final RepoNode finalResult = result;
		final Selection finalSelectionToRestore = selectionToRestore;
		final GitException2 finalError = error;
		return r -> modelListener.setModel(repository, source, finalResult, finalSelectionToRestore, null, finalError);
	}

}
