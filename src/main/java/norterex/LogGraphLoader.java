/*
 * Keeps the current log context for one repository and rebuilds its commit graph on request. open
 * constructs the loader and a first context, and can reject a repository that is not READY or
 * IDLE. refresh builds a whole new context from a fresh client environment, derives a
 * LogSelection, loads the graph and only then swaps the context into state. applyLog(LogSelection,
 * ...) reloads the existing context with a new selection, and applyLog(CommitSelection, ...) only
 * decides whether such a reload is needed. Loads run one at a time under runExclusive; when both
 * monitors are held, the loader's is taken before the context's.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;
import com.miratra.core.prop.QPropDescI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogGraphLoader implements LogProvider {
  static final Logger LOG = LoggerFactory.getLogger("norterex.log.graph.cache");

  private static final Logger STATS_LOG = LoggerFactory.getLogger("norterex.statistics.log.graph");

  /**
   * Evaluated once at class initialization, so later changes to the property do not reach an
   * already loaded class; passed into each LogSource that loadGraph creates.
   */
  private static final boolean STOP_AT_ADDITIONS = new @QPropDescB(key = "log.stopAtAdditions", def = true, desc = "Set this system property to `false` to not stop logging a file once NorteRex has encountered an addition of the file. This will make NorteRex report additional commits for which a file with the same name has been changed. Note however, that these files are usually not related.") StopAtAdditionsFlag().getValue();

  private static final boolean ITERATE_RENAMES_UPWARDS = new @QPropDescB(key = "log.iterateRenamesUpwards", def = true, desc = "By default, NorteRex will detect rename candidates for File Log root commits and reiterate the Log with these rename candidates to find more recent commits belonging to the file's history. Set this system property to `false` to skip this reiteration.") IterateRenamesUpwardsFlag().getValue();

  /**
   * Read by createFilterChain, which wraps the rank chain in a PermissiveNodeFilter when this is
   * true.
   */
  private static final boolean preserveParentOrder = new @QPropDescB(key = "log.graph.preserveParentOrder", def = false, desc = "Set to `true` to preserve the parent order when layouting the Log graph. This may result in additional connector intersections.") PreserveParentOrderFlag().getValue();

  /**
   * Applies only when loadGraph runs with refresh true, where it is combined with the selection's
   * own limit policy.
   */
  private static final int refreshCommitLimit = new @QPropDescI(key = "log.graph.refreshCommitLimit", def = 100000, desc = "The maximum number of commits which will be refresh in the Log graph (for performance reasons).") RefreshCommitLimitProp().getValue();

  /**
   * When true, both refresh and applyLog(CommitSelection, ...) replace the update depth with
   * Integer.MAX_VALUE.
   */
  private static final boolean FORCE_ENTIRE_REPOSITORY = Settings.getBoolean("debug.log.forceEntireRepository", false);

  /**
   * Serializes whole graph loads in runExclusive. It is separate from the object monitors, which
   * tasks hold only briefly, so getLog and getGraph can still read while a load is running.
   */
  private final ReentrantLock lock = new ReentrantLock();

  private final RepoKey repository;

  private final Range settings;

  private final CommitId nodeCacheSource;
  private final TreeEntryKind repoType;

  private final LogModifyHook graphListener;

  private final RepoLogSource defaultFilter;
  private final StatLogger statLogger;
  private final CommitNet nodeCache;
  private final TreeCache treeCache;
  private final boolean detailed;

  /**
   * Only ever incremented. Each LogSelection is stamped with the value current at its creation,
   * and applyLog drops a selection whose count is below this value.
   */
  private final AtomicInteger refreshGeneration = new AtomicInteger();
  /**
   * Incremented by markRefreshRequested and decremented by refresh, so it must never go below
   * zero.
   */
  private final AtomicInteger pendingRefreshes = new AtomicInteger();

  /**
   * Current context; null until open assigns it, then replaced by refresh under the loader
   * monitor.
   */
  DefaultLogContext state;

  /**
   * Only loads the stash registry for the given config and range; it creates no loader.
   */
  public static StashLookup createGraphLoader(Range selectedRange, RepoConfig repoConfig) {
    return StashRegistry.load(repoConfig, selectedRange);
  }

  /**
   * Builds the loader and its first context with storeToCache true. When init is set, the
   * repository state is checked under the context monitor, and a non-ready state throws before the
   * loader is returned.
   */
  public static LogGraphLoader open(@NotNull RepoKey repository,
                                    boolean detailed,
                                    @NotNull TreeEntryKind repoType,
                                    @NotNull LogModifyHook graphListener,
                                    @NotNull Range settings,
                                    @Nullable CommitId nodeCacheSource,
                                    boolean init,
                                    @NotNull RepoContext4 clientEnvironment,
                                    @NotNull LogDisplayOptions options,
                                    @NotNull RepoLogSource defaultFilter,
                                    @NotNull StatLogger statLogger,
                                    @NotNull CancelFlag cancelFlag)
      throws GitException2 {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Initialize");
    }
    LogGraphLoader graphLoader = new LogGraphLoader(repository, settings, nodeCacheSource, repoType, detailed, graphListener, defaultFilter, statLogger);

    DefaultLogContext state = graphLoader.createState(true, clientEnvironment.getRepoConfig(), clientEnvironment.getRenameSupport(), clientEnvironment, options, cancelFlag);
    graphLoader.state = state;

    if (init) {
      synchronized (state) {
        checkRepoState(state.view);
      }
    }

    return graphLoader;
  }

  /**
   * Only READY and IDLE count as ready; any other state makes checkRepoState throw.
   */
  public static boolean isReadyState(@NotNull GitFlowContext view) {
    RepoState repoState = view.getState();

    return repoState == RepoState.READY || repoState == RepoState.IDLE;
  }

  /**
   * Each loader gets its own node cache and tree cache. state stays null until open assigns it.
   */
  private LogGraphLoader(@NotNull RepoKey repository,
                         @NotNull Range settings,
                         @Nullable CommitId nodeCacheSource,
                         @NotNull TreeEntryKind repoType,
                         boolean detailed,
                         @NotNull LogModifyHook graphListener,
                         @NotNull RepoLogSource defaultFilter,
                         @NotNull StatLogger statLogger) {
    this.repository = repository;
    this.settings = settings;
    this.nodeCacheSource = nodeCacheSource;
    this.repoType = repoType;
    this.graphListener = graphListener;
    this.defaultFilter = defaultFilter;
    this.statLogger = statLogger;
    this.nodeCache = new CommitNet();
    this.treeCache = TreeCache.empty();
    this.detailed = detailed;
  }

  @Override
  @NotNull
  public RepoKey getRepository() {
    return repository;
  }

  @NotNull
  public synchronized LogContext getLog() {
    return Check.notNull(state);
  }

  @NotNull
  public synchronized LogGraph getGraph() {
    DefaultLogContext logState = Check.notNull(state);
    LogGraph graph;
    synchronized (logState) {
      graph = logState.state;
    }
    return graph;
  }

  @NotNull
  public Range getSettings() {
    return settings;
  }

  @NotNull
  public TreeEntryKind getRepoType() {
    return repoType;
  }

  public boolean isDetailed() {
    return detailed;
  }

  public CommitNet getNodeCache() {
    return nodeCache;
  }

  /**
   * Must be called once before each refresh. Bumping the generation makes any LogSelection created
   * earlier obsolete for applyLog(LogSelection, ...).
   */
  public void markRefreshRequested() {
    refreshGeneration.incrementAndGet();
    pendingRefreshes.incrementAndGet();
  }

  public void refresh(@NotNull ClientEnvironmentFactory environmentFactory,
                      @NotNull SelectionBase selection,
                      @NotNull LogDisplayOptions options,
                      @NotNull LogCallback commitSelection,
                      @Nullable RefreshHint refreshHint,
                      @NotNull LogFilter nodeMatcher,
                      @NotNull TextSetter textSetter,
                      @NotNull CancelFlag cancelFlag)
    throws GitException2 {
    // Fails when refresh is called without a matching markRefreshRequested, because the counter
    // would drop below zero.
    Check.ensure(pendingRefreshes.decrementAndGet() >= 0);

    runExclusive(() -> {
      textSetter.setText(this, ButtonLabels.get("Initializing"));

      DefaultLogContext state;
      try (RepoContext4 clientEnvironment = environmentFactory.createClientEnvironment(repository)) {
        long start = Clock.now();
        RepoConfig repoConfig = clientEnvironment.getRepoConfig();
        Stopwatch stopwatch = new Stopwatch();

        // The new context stays local until the end of the task, so readers keep seeing the
        // previous graph during the load.
        state = createState(false, repoConfig, clientEnvironment.getRenameSupport(), clientEnvironment, options, cancelFlag);

        long age;
        synchronized (this) {
          synchronized (this.state) {
            // Exclusive selections reuse the current graph's age, which getRefreshAge may raise to
            // Long.MAX_VALUE. Any other selection always gets Long.MAX_VALUE.
            age = selection.isExclusive() ? getRefreshAge(this.state, options) : Long.MAX_VALUE;
          }
        }

        // limited settings only consider the latest 1000 commits unless the entire repository is forced
        int updateDepth;
        // Example: for limited settings without the debug flag, updateDepth is 1000; otherwise it
        // is Integer.MAX_VALUE.
        if (!settings.isLimited() || FORCE_ENTIRE_REPOSITORY) {
          updateDepth = Integer.MAX_VALUE;
        } else {
          updateDepth = 1000;
        }

        // Copied so that adding the merge base below does not change the selection's own set.
        Set<CommitId> otherRefs = new HashSet<>(selection.getExcluded());

        // When the previous layout records both a branch and a head, their merge base joins
        // otherRefs. loadGraph turns otherRefs into a SetLimit. A missing merge base adds nothing.
        RemoteHead prev = state.getLayout().getRemoteHead();
        if (prev != null) {
          CommitId branch = prev.getFirst();
          CommitId head = prev.getSecond();
          if ((branch != null) && (head != null)) {
            CommitId base = MergeBase.find(head, branch, repoConfig.getRepository(), cancelFlag);

            if (base != null) {
              otherRefs.add(base);
            }
          }
        }

        // The last argument stamps this selection with the current generation, which
        // applyLog(LogSelection, ...) later compares.
        state.graphData = new LogSelection(
          selection.resolve(state),
          otherRefs,
          new HashSet<>(selection.getKeys()),
          nodeMatcher,
          options.getMode(),
          options.isEnabled(),
          options.getSpec(),
          updateDepth,
          age,
          refreshGeneration.get());

        stopwatch.start(); // stopwatch is used for the actual refresh, so restart
        // refresh is true here, so refreshCommitLimit also caps the load; the running stopwatch
        // lets loadGraph report the time spent before the graph build.
        loadGraph(state, repoConfig, NodeSources.instance().create(repoConfig.getSource()), commitSelection, refreshHint, true, textSetter, cancelFlag, stopwatch);

        long end = Clock.now();
        LOG.info("Refreshing log for " + repository + " took " + (end - start) + "ms.");
      }

      // Reached only if loadGraph returned normally and the client environment was closed. An
      // exception skips the swap and leaves the old context in place.
      synchronized (this) {
        LOG.debug(() -> "Updating current state for " + this.repository + " to " + state.view + DebugUtil.describe(this.state));
        this.state = state;
      }
    });
  }

  @Nullable
  public LogSelection applyLog(@NotNull CommitSelection request,
                               @NotNull Collection<CommitId> branches,
                               @NotNull Set<CommitId> filter,
                               @NotNull LogFilter nodeMatcher,
                               @NotNull LogDisplayOptions options,
                               int updateDepth) {
    if (FORCE_ENTIRE_REPOSITORY) {
      updateDepth = Integer.MAX_VALUE;
    }

    LogSelection logSelection;
    synchronized (state) {
      logSelection = state.graphData;
    }

    // The age comes from the current context, so a selection that differs from the current one
    // only in age still counts as changed.
    long age = getRefreshAge(state, options);

    @Nullable FilterMatcher filterMatcher = options.getSpec();
    LogSelection logSel = new LogSelection(
      request,
      new HashSet<>(branches),
      new HashSet<>(filter),
      nodeMatcher,
      options.getMode(),
      options.isEnabled(),
      filterMatcher,
      updateDepth,
      age,
      refreshGeneration.get());

    return LogSelection.isSame(logSelection, logSel) ? null : logSel;
  }

  public synchronized GitFlowContext updateRepoState(@NotNull RepoConfig config) {
    // Replaces the context's view with one updated from config and returns it, under both
    // monitors.
    synchronized (state) {
      state.view = GitFlowContext.update(state.view, config);
      return state.view;
    }
  }

  /**
   * Rejects a selection stamped with an older generation before taking the lock. The selection is
   * stored in the context first, and loadGraph then reads it from there.
   */
  public void applyLog(@NotNull LogSelection request, @NotNull LogCallback callback, @NotNull ClientEnvironmentFactory environmentFactory, TextSetter textSetter, CancelFlag cancelFlag)
    throws GitException2 {
    if (request.getCount() < refreshGeneration.get()) {
      LOG.warn("Ignoring obsolete log for " + repository);
      return;
    }

    runExclusive(() -> {
      DefaultLogContext state;
      GitFlowContext view;
      synchronized (this) {
        state = Check.notNull(this.state);

        synchronized (state) {
          view = state.view;
          state.graphData = request;
        }
      }

      // The environment is created from the context's view and closed by try-with-resources once
      // the load finishes.
      try (RepoContext4 context = environmentFactory.createClientEnvironment(view)) {
        RepoConfig repoConfig = context.getRepoConfig();

        // refresh is false, so refreshCommitLimit does not apply. With no stopwatch and no refresh
        // hint, the statistics message has no state part.
        loadGraph(state, repoConfig, NodeSources.instance().create(repoConfig.getSource()), callback, null, false, textSetter, cancelFlag, null);
      }
    });
  }

  /**
   * tryLock succeeds without blocking when the lock is free; otherwise the wait is logged and lock
   * blocks. The finally block releases the lock even when the task throws.
   */
  private void runExclusive(LogTask task) throws GitException2 {
    if (!lock.tryLock()) {
      LOG.info("Waiting for NodeCache-task to complete at " + repository.getPath());
      lock.lock();
    }

    try {
      task.run();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Copies what it needs from the context under its monitor, builds the limit policy and the graph
   * inside the node cache view, logs timing statistics and stores the result, unless the load was
   * cancelled.
   */
  private void loadGraph(@NotNull DefaultLogContext logState,
                         @NotNull RepoConfig repoConfig,
                         NodeSource nodeSource,
                         LogCallback callback,
                         @Nullable RefreshHint refreshHint,
                         boolean refresh,
                         TextSetter textSetter,
                         CancelFlag cancelFlag,
                         @Nullable Stopwatch watch)
    throws GitException2 {
    LimitPolicy logPolicy;
    Set<CommitId> rawRefs;
    HashSet<BranchName> heads;
    HashSet<CommitId> filter;
    GitFlowConfig gitFlow;
    RefSets refSettings;
    CommitId localHead;
    GitFlowContext view;
    CommitGraph2 refs;
    BranchName branch;
    StashRegistry graphSource;
    @Nullable FilterMatcher filterMatcher;
    boolean hidden;
    LogMode mode;
    // Every value is read in one synchronized block, so the build below works on a consistent
    // snapshot without holding the context monitor.
    synchronized (logState) {
      LogSelection selection = logState.graphData;
      CommitSelection ref = selection.getRef();
      Set<CommitId> otherRefs = selection.getOtherRefs();

      // With no selected ref, an empty graph derived from the view is stored with no log data or
      // tracker, and nothing else runs.
      if (ref == null) {
        storeGraph(logState, LogGraph.fromState(logState.view), null, null);
        return;
      }

      // The policy nests from inside out: a depth limit from the selection, a SetLimit matching
      // otherRefs, and then a PrefixFilter around a MinDepthLimit built from the selection's
      // filter.
      ValueLimit localLogPolicy = new ValueLimit(selection.getDepth());
      SetLimit localRefPolicy = new SetLimit(new SetMatch(otherRefs), localLogPolicy);
      PrefixFilter localFilter = new PrefixFilter(new MinDepthLimit(selection.getFilter()), localRefPolicy);

      // on refresh, additionally limit to refreshCommitLimit commits
      logPolicy = !refresh ? localFilter : new LimitCombiner(new ValueLimit(refreshCommitLimit), localFilter);

      // The union of the selected commits and otherRefs. heads, in contrast, comes only from the
      // selected commits.
      rawRefs = SetUtil.union(ref.getCommits(), otherRefs);
      heads = branchesAt(logState.snapshot, ref.getCommits());
      filter = new HashSet<>(selection.getOtherRefs());
      gitFlow = logState.filter;
      refSettings = logState.settings;
      localHead = logState.headRef;
      view = logState.view;
      refs = logState.refs;
      branch = logState.snapshot.getCurrentRef();
      graphSource = logState.graphSource;
      filterMatcher = selection.getSpec();
      hidden = logState.showHidden;
      mode = selection.getMode();
    }

    long lastMillis;
    // lastMillis of -1 marks that no time was measured before the build, which leaves the state
    // part out of the statistics message.
    if (watch == null) {
      watch = new Stopwatch();
      lastMillis = -1;
    } else {
      lastMillis = watch.lapMillis();
    }
    Stopwatch lapWatch = watch;

    Set<CommitId> ids = logState.options.getIds();
    CommitNetProvider nodeProvider = nodeCache.provide(nodeSource, LogSources.of(ids));

    LogSource logSource = new LogSource(hidden, STOP_AT_ADDITIONS, mode, ITERATE_RENAMES_UPWARDS);

    // Decides whether GraphBuilder is told to build; isResolvable needs the current branch or NONE
    // among the heads.
    boolean build = isResolvable(new LogRefs(rawRefs, heads), logState);
    GraphBuilder provider = GraphBuilder.of(
      new LogRefs(rawRefs, heads), logState.snapshot, logState.refs, treeCache, repoConfig, build, nodeProvider, nodeCache, logState.graphData.getFilter());

    // The lambda returns null on both exits; nothing here uses its result.
    nodeCache.withView(nodes -> {
      RefGraph repoRefs = repoConfig.loadRefGraph(treeCache);
      BranchName currentBranch = logState.refs.getBranch();
      BranchTrackingState tracker =
        currentBranch != null
          ? BranchTrackingState.ofBranch(currentBranch, view.getWorkingTree(), nodeCache)
          : null;
      long trackerMillis = lapWatch.lapMillis();
      LogData logRefs = buildLogData(repoRefs, refs, detailed, filter, gitFlow, refSettings, branch, localHead, view, graphSource, nodes);
      long refMillis = lapWatch.lapMillis();
      RankProvider nodeFilter = createFilterChain(logState.filter);
      LogGraph log = provider.build(
        view,
        logState.repository,
        filterMatcher,
        logPolicy,
        logSource,
        nodes,
        gitFlow,
        new LogRequest(view, repoConfig, refreshHint),
        logState.options,
        repoConfig.isBare() ? RepoLogSource.DEFAULT : defaultFilter,
        nodeFilter,
        new RefreshCallback(this, callback, logState, cancelFlag, logRefs, tracker, view),
        text -> textSetter.setText(this, text),
        cancelFlag);
      lapWatch.lapMillis();

      long logDelta = provider.logMillis();
      long wtDelta = provider.wtMillis();
      long totalElapsed = lapWatch.elapsedMillis();
      long nodeCacheDelta = provider.nodeCacheMillis();
      long makenetDelta = provider.commitNetMillis();

      // Each part is added only when its value is positive. Example: a total of 250, a log time of
      // 40, all other parts 0 and lastMillis -1 produce "Data refresh took 250ms: 40ms log, 1200
      // nodes" for a graph of 1200 nodes.
      StringBuilder message = new StringBuilder();
      message.append("Data refresh took ").append(totalElapsed).append("ms: ");
      if (lastMillis >= 0) {
        message.append(lastMillis).append("ms state, ");
      }
      if (nodeCacheDelta > 0) {
        message.append(nodeCacheDelta).append("ms node cache, ");
      }
      if (makenetDelta > 0) {
        message.append(makenetDelta).append("ms commit net, ");
      }
      if (logDelta > 0) {
        message.append(logDelta).append("ms log, ");
      }
      if (wtDelta > 0) {
        message.append(wtDelta).append("ms WT, ");
      }
      if (trackerMillis > 0) {
        message.append(trackerMillis).append("ms tracking state, ");
      }
      if (refMillis > 0) {
        message.append(refMillis).append("ms branch data, ");
      }
      message.append(log.getNodeCount()).append(" nodes");
      STATS_LOG.info(message.toString());
      statLogger.logStat(message.toString());

      // Statistics are still logged, but a cancelled load stores nothing, so the context keeps its
      // previous graph.
      if (cancelFlag.isCancelled()) {
        return null;
      }

      storeGraph(logState, log, logRefs, tracker);
      return null;
    });
  }

  /**
   * open passes storeToCache true and refresh passes false; the flag only reaches graphListener,
   * and only for limited settings.
   */
  private DefaultLogContext createState(boolean storeToCache,
                               @NotNull RepoConfig config,
                               @NotNull RenameSupport renameSupport,
                               @NotNull RepoContext4 context,
                               @NotNull LogDisplayOptions options,
                               @NotNull CancelFlag cancelFlag)
    throws GitException2 {
    // FILE and SUBMODULE tree entries both count as single-file logs.
    boolean singleFile = this.repoType == TreeEntryKind.FILE || this.repoType == TreeEntryKind.SUBMODULE;
    @NotNull LogMode mode = options.getMode();
    LogResolver metaResolver = new LogResolver(config);

    GitFlowContext view = GitFlowContext.create(config.getPath(), config);
    CommitGraph2 refs = CommitGraph2.create(config);

    CommitId startRef = view.getHeadCommit();
    // graphStart is null when the view has no head commit; nodeCacheRef is likewise null without a
    // nodeCacheSource.
    CommitId graphStart = (startRef != null ? resolveLog(metaResolver, new ResolvedSide(startRef, settings), mode, cancelFlag) : null);

    CommitId nodeCacheRef;
    if (nodeCacheSource != null) {
      nodeCacheRef = resolveLog(metaResolver, new ResolvedSide(nodeCacheSource, settings), mode, cancelFlag);
    } else {
      nodeCacheRef = null;
    }

    GitFlowConfig filterConfig = GitFlowConfig.fromConfig(config, renameSupport);
    RefSets refSettings = RefSets.of(config.getRepository());
    RefSnapshot snapshot = RefSnapshot.capture(refs, options.isShowMetaRefs(), detailed);
    StashRegistry graphSource = StashRegistry.load(config, settings);

    TreeSelection selection = TreeSelection.create(graphSource, config, context.getRenameSupport());
    boolean showHidden = options.isEnabled();
    CommitId headRef = graphStart;
    // HEAD is resolved a second time from graphStart. A null result keeps the unresolved commit,
    // and for limited settings the check requires the result to equal its input.
    if (headRef != null) {
      CommitId headResolved = resolveLog(metaResolver, new ResolvedSide(headRef, settings), mode, cancelFlag);
      // resolver can return null if it fails to generate commit for this side
      if (headResolved != null) {
        Check.ensure(!settings.isLimited() || headResolved.equals(headRef));
        headRef = headResolved;
      }
    }
    DefaultLogContext logState = new DefaultLogContext(view, settings, headRef, graphStart, nodeCacheRef, refs, snapshot, options.getSpec(), new ArrayList<>(refs.getCommits()), singleFile, mode, showHidden, selection, graphSource, filterConfig, refSettings);
    // A new context starts with a graph derived from the view alone and no tracker.
    logState.state = LogGraph.fromState(view);
    logState.tracker = null;
    // Hidden entries are collected only when options.isEnabled() is true, the same value stored as
    // showHidden.
    if (showHidden) {
      logState.selection.collect(config);
    }

    if (settings.isLimited()) {
      graphListener.onStateCreated(logState, config, storeToCache, true);
    }
    return logState;
  }

  @Nullable
  private CommitId resolveLog(LogResolver logResolver, ResolvedSide side, @NotNull LogMode mode, CancelFlag cancelFlag) throws GitException2 {
    return logResolver.resolve(side, mode, new CancelCheck(cancelFlag));
  }

  /**
   * Returns Long.MAX_VALUE when the current selection had a filter spec but the new options have
   * none; otherwise it returns the current graph's age.
   */
  private static long getRefreshAge(@NotNull DefaultLogContext state, @NotNull LogDisplayOptions options) {
    if (state.graphData.getSpec() != null && options.getSpec() == null) {
      return Long.MAX_VALUE;
    }
    return state.state.getAge();
  }

  private static LogData buildLogData(RefGraph repoRefs,
                                      CommitGraph2 refs,
                                      boolean detailed,
                                      @NotNull Set<CommitId> heads,
                                      @Nullable GitFlowConfig refFilterConfig,
                                      RefSets refSettings,
                                      @Nullable BranchName currentRef,
                                      @Nullable CommitId localHead,
                                      GitFlowContext context,
                                      @NotNull StashLookup graphSource,
                                      @NotNull CommitNetView nodes) {
    // The local head, if any, and the given commits together form the head set passed to
    // RefGraph.resolveHeads; duplicates collapse in the set.
    Set<CommitId> availHeads = new HashSet<>();
    if (localHead != null) {
      availHeads.add(localHead);
    }
    availHeads.addAll(heads);

    Map refModel = RefGraph.resolveHeads(refs.getRoot(), availHeads, repoRefs);

    Set<CommitId> ids = graphSource.getStashIds();
    Set<StashEntry> entries = new HashSet<>();
    // One stash entry is collected for each stash id in the registry; equal entries collapse in
    // the set.
    for (CommitId id : ids) {
      entries.add(graphSource.getStashEntry(id));
    }

    GraphFilter filter = GraphFilter.of(nodes, refFilterConfig, refSettings);

    return new LogData(context, context.getWorkingTree(), currentRef, heads, refs.getCommits(), refFilterConfig, refModel, entries, detailed, filter);
  }

  private static void checkRepoState(@NotNull GitFlowContext view) throws GitException2 {
    RepoState state = view.getState();
    if (isReadyState(view)) {
      return;
    }

    // The message names both the repository path and the state that made isReadyState false.
    throw new GitException2("Can't create Log for repository.", "The repository at '" + view.getPath() + "' is in '" + state + "' state.");
  }

  /**
   * Wrapping order: the base provider, then PermissiveNodeFilter if preserveParentOrder is set,
   * with GitFlowRankProvider outermost whenever a GitFlow config exists.
   */
  private static RankProvider createFilterChain(@Nullable GitFlowConfig gitFlowConfig) {
    RankProvider chain = RankProvider.create();
    if (preserveParentOrder) {
      chain = new PermissiveNodeFilter(chain);
    }
    if (gitFlowConfig != null) {
      chain = new GitFlowRankProvider(chain, gitFlowConfig);
    }
    return chain;
  }

  private static void storeGraph(@NotNull DefaultLogContext logState, @NotNull LogGraph graph, @Nullable LogData refs, @Nullable BranchTrackingState tracker) {
    LOG.debug(() -> "Updating graph " + graph.getId() + DebugUtil.describe(graph) + " for " + logState.view + DebugUtil.describe(logState));

    // All three fields change together under the context monitor, so readers holding it never see
    // a graph paired with another load's log data or tracker.
    synchronized (logState) {
      logState.state = graph;
      logState.tracker = refs;
      logState.refTracker = tracker;
    }
  }

  // true if the requested branches contain NONE or the repository's current branch
  private static boolean isResolvable(@NotNull LogRefs refs, @NotNull DefaultLogContext logState) {
    BranchName branch = logState.getRefStore().getBranch();
    // NONE is present when branchesAt found a detached HEAD among the selected commits.
    return refs.getBranches().contains(BranchName.NONE) || (branch != null && refs.getBranches().contains(branch));
  }

  // the branches (NONE for a detached HEAD) pointing at the given commits
  private static HashSet<BranchName> branchesAt(@NotNull RefSnapshot snapshot, @NotNull Set<CommitId> commits) {
    HashSet<BranchName> branches = new HashSet<>();
    // Every ref whose commit is among the given commits is added, so several branches at one
    // commit all appear.
    for (Map.Entry<?, ?> entry : ((Map<?, ?>) snapshot.getCommitByRef()).entrySet()) {
      if (commits.contains(entry.getValue())) {
        branches.add((BranchName) entry.getKey());
      }
    }
    // NONE is added only when there is no current ref, HEAD exists and HEAD's commit is among the
    // given commits.
    if (snapshot.getCurrentRef() == null && snapshot.getHead() != null && commits.contains(snapshot.getHead())) {
      branches.add(BranchName.NONE);
    }
    return branches;
  }

  @NotNull
  @Override
  public LogContext getLogView() {
    return getLog();
  }
}
