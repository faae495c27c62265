/*
 * Refreshes the stored commit models of a repository's working tree and its submodules. refresh()
 * rescans the repository through scanRepoModel only when the stored model's version is older than
 * the given stamp. It then rescans submodule states one at a time through scanPathState, which
 * walks nested submodules breadth-first with SubmoduleScanListener, and finally pushes the
 * resulting submodule state up the parent chain in propagateToParents. Each built model is written
 * to the ModelStore at once, and the value the store returns becomes the expected previous model
 * of the next write. scannedRoots accumulates across all calls on one instance.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds and refreshes the working tree models of repositories and their submodules.
 */
class ModelRefresher {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.log.model");

    /**
     * Debug pauses in milliseconds, read from settings with the bounds 0 and 10000; debugDelay
     * sleeps only for positive values, so a value of 0 leaves that step undelayed.
     */
    private static final int refreshDelayBeforeRepo = Settings.getInt("debug.log.model.refresh.delay.repo.before", 0, 10000, 0);
    private static final int refreshDelayAfterRepo = Settings.getInt("debug.log.model.refresh.delay.repo.after", 0, 10000, 0);
    private static final int refreshDelaySubmoduleInit = Settings.getInt("debug.log.model.refresh.delay.submodule.init", 0, 10000, 0);
    private static final int refreshDelaySubmoduleScan = Settings.getInt("debug.log.model.refresh.delay.submodule.scan", 0, 10000, 0);
    private static final int refreshDelayFinishBefore = Settings.getInt("debug.log.model.refresh.delay.finish.before", 0, 10000, 0);

    @NotNull
    private final ScanSettings settings;

    /**
     * Collects the flow roots of repositories scanned by scanRepoModel and the repo keys scanned
     * by scanPathState, in each case only when the scanner supports attributes; nothing in this
     * class ever removes entries.
     */
    private final Set scannedRoots;
    private final StashLifetime repoFactory;
    private final ProblemListener extraSource;
    private final RepositoryProvider repoFileFactory;
    private final RenameSupport fileSystemFactory;
    private final RepoLocator environment;
    /**
     * Passed to RepositoryChecks.scanRange on every scan of a repository.
     */
    private final boolean forceFull;
    /**
     * Becomes the version of every model this refresher builds, and also the refresh stamp
     * wherever both stamps are given this value.
     */
    private final VersionStamp refreshStamp;

    /**
     * Constructs a new refresher.
     */
    public ModelRefresher(@NotNull StashLifetime repoFactory,
                          @NotNull ScanSettings settings,
                          @NotNull RepositoryProvider repoFileFactory,
                          @NotNull RenameSupport fileSystemFactory,
                          @NotNull RepoLocator environment,
                          boolean forceFull,
                          @NotNull VersionStamp refreshStamp,
                          @Nullable ProblemListener extraSource) {

        scannedRoots = new HashSet<>();

        this.repoFactory = repoFactory;
        this.settings = settings;
        this.repoFileFactory = repoFileFactory;
        this.fileSystemFactory = fileSystemFactory;
        this.environment = environment;
        this.forceFull = forceFull;
        this.refreshStamp = refreshStamp;
        this.extraSource = extraSource;
    }

    /**
     * Returns the roots that were recorded during the scans.
     *
     * @return the recorded roots: [unmodifiable view]
     */
    @NotNull
    public Set getScannedRoots() {

        // Wraps the live set, so the returned view also shows roots added by later scans.
        Set set = Collections.unmodifiableSet(scannedRoots);
        return set;
    }

    /**
     * Scans the working tree of a repository and builds its model.
     *
     * @param event      a repository event
     * @param root       the flow root for the scan
     * @param index      the scan index, or {@code null} to build a model without tree index
     * @param scanRanges the ranges to scan
     * @param oldModel   the previous model
     * @param repo       a repository instance
     * @param cancel     a cancel flag
     * @return a commit model
     * @throws GitException2 if the scan fails
     */
    @NotNull
    public Commit scanRepoModel(@NotNull RepoEvent event,
                                 @NotNull GitFlowContext root,
                                 @Nullable IndexAccess index,
                                 @NotNull Collection scanRanges,
                                 @NotNull Commit oldModel,
                                 @NotNull RepoConfig repo,
                                 @NotNull CancelFlag cancel) throws GitException2 {

        ScanScope scope = ScanScope.of(scanRanges);
        LOG.debug(() -> "Scanning " + event + ": " + scope);

        // Preconditions: the old model must belong to the same event, and to the same repository
        // key as the flow root.
        Check.assertTrue(oldModel.getEvent().equals(event));
        Check.assertTrue(Objects.equals(oldModel.getRepoKey(), root.getRepoKey()));

        // A bare repository or a missing index leaves nothing to compare against, so the old model
        // is dropped. A fresh model is built on a new tree builder with no index tree and no base
        // model, and it gets refreshStamp as both stamps.
        if (repo.isBare() || index == null) {
            /*
             * A bare repo or no scan index: a volatile commit model without tree index.
             */
            Commit model = CommitBuilder.create(new TreeBuilder(root), repoFactory, event, null, false, null)
                .build(refreshStamp, refreshStamp);
            return model;

        } else {
            /*
             * Scan the file system for a possible status change against the index.
             *
             * The resulting scope can be empty (no change), in which case the old model is kept.
             */
            Map flags = oldModel.getFlags();
            long start = Clock.now();
            StatusOptions options = new StatusOptions(true, settings.getScanOptions());
            ScanScope scope1 = scope;
            // A FULL kind on the root range means the whole tree is rescanned. The model is then
            // rebuilt from a new tree builder with no base model, and move targets are not
            // collected; otherwise the old model's tree builder and content serve as the base.
            boolean rootOnly = scope1.getKind(Range.ROOT) == TreeNode.FULL;
            // Returns the status scanner and the scope that actually needs rescanning, which can
            // be narrower than the requested scope or empty.
            ConfirmActionPair pair = RepositoryChecks.scanRange(repo, index, scope1, new RepositoryContext(repo, environment, options), oldModel.getSeen(), forceFull);
            StatusScanner scanner = (StatusScanner)pair.first;
            ScanScope rangeScope = (ScanScope)pair.second;
            boolean isEmpty = rangeScope.isEmpty();
            // An empty scope, or one whose only entry is the root with kind NONE, means nothing
            // under the tree changed, so the else branch keeps the old model.
            if (!isEmpty && (rangeScope.size() != 1 || !rangeScope.getEntries().get(0).equals(new RangeEntry(Range.ROOT, TreeNode.NONE)))) {
                // Stays null for a full rescan, which makes TreeScanListener skip collecting head
                // paths; in an incremental scan it gathers them for rename detection.
                Set moveTargetFileOids = rootOnly ? null : new HashSet();
                TreeBuilder treeBuilder = rootOnly ? new TreeBuilder(root) : oldModel.getTreeBuilder();
                Commit baseModel = rootOnly ? null : oldModel;
                CommitBuilder builder = CommitBuilder.create(treeBuilder, repoFactory, event, scanner.getIndexTree(), scanner.isIgnoreCase(), baseModel);
                EntryTree walk = builder.getTreeWalk();
                walk.setRoot(Range.ROOT);
                // The listener turns each scanned file, directory and submodule status into nodes
                // and revisions in walk.
                TreeScanListener listener = new TreeScanListener(this, moveTargetFileOids, treeBuilder, walk, cancel);
                TreeScan treeScan = scanner.scanPaths(scanner.getScope(), listener);
                TreeScan.apply(treeScan, rangeScope, scanner.getModifiedPaths());
                RenameDetector3 detector = new RenameDetector3(RevisionEntry::create, entry -> false);
                ScanRequest renameResult = RepositoryChecks.buildRenameResult(scanner, treeScan, rangeScope, Range.ROOT, entry -> false);
                // Entries are walked and renames detected only after the scan has filled walk.
                // collectScanNodes then gives every walked range a directory node, which the visit
                // below asserts is present.
                walk.walk(Range.ROOT, renameResult, detector);
                detector.detectRenames(Range.ROOT, walk, settings.getLookup(), repo, scanner, extraSource, moveTargetFileOids, rangeScope);
                collectScanNodes(walk, treeBuilder);
                Set changedEntries = new HashSet();
                // The pre-order visit hands each directory node, then each of its revision
                // entries, to the builder.
                walk.visit(Range.ROOT, VisitOrder.preOrder, (level, item, parent, oids, nextRevisions, revision) -> {
                    builder.add((DirNode)Check.assertNotNull(item));
                    Iterator entries = oids.iterator();

                    // Every revision entry is added. Only an entry whose source and destination
                    // differ leaves the inner loop and records its destination in changedEntries,
                    // and the visit continues once the entries run out.
                    while(true) {
                        RevisionEntry oid;
                        do {
                            if (!entries.hasNext()) {
                                return VisitResult.continu;
                            }

                            oid = (RevisionEntry)entries.next();
                            builder.add(oid);
                        } while(oid.getSource() == oid.getDestination());

                        Range target = oid.getDestination();
                        changedEntries.add(target);
                    }
                });
                Set modifiedRanges = scanner.getModifiedPaths();

                // The old flag of a modified path is copied only if the path still has a node in
                // walk or is the destination of a move. For example, a deleted file that was not
                // renamed is skipped and gets no state.
                for (Object item : modifiedRanges) {
                    Range modifiedRange = (Range)item;
                    if (walk.getNode(modifiedRange) == null && !changedEntries.contains(modifiedRange)) {
                        continue;
                    }
                    builder.setState(modifiedRange, (FlaggedValue)flags.get(modifiedRange));
                }

                if (rootOnly) {
                    builder.setComplete(!builder.isComplete());
                } else {
                    // An incremental model is complete only if the old model was complete and
                    // already tracked every modified path.
                    builder.setComplete(((Commit)Check.assertNotNull(baseModel)).isComplete() && oldModel.getTrackedPaths().containsAll(modifiedRanges));
                }

                // The new model takes refreshStamp as its version but keeps the old model's
                // refresh stamp; the submodule pass in refresh() is what compares that refresh
                // stamp.
                VersionStamp stamp = oldModel.getRefreshStamp();
                // In an incremental scan this is the old model's own tree builder, so the new root
                // is also set on the builder the old model uses.
                treeBuilder.setRoot(root);
                Commit result = builder.build(refreshStamp, stamp);
                long end = Clock.now();
                StringBuilder message = new StringBuilder();
                message.append("Log working tree model for ");
                message.append(root.getRepoKey());
                message.append(" built in ");
                message.append(end - start);
                message.append("ms (");
                message.append(Commit.describe(result));
                message.append(", ");
                // Verbose debug settings log the full list of ranges; otherwise only its size is
                // logged.
                message.append(DebugSettings.getInstance().isVerbose() ? (Object)scanRanges : (Object)scanRanges.size());
                message.append(" scan ranges)");
                RepositoryChecks.statisticsLog.info(message.toString());
                if (scanner.supportsAttributes()) {
                    scannedRoots.add(root);
                }

                return result;
            } else {
                // The unchanged old model is returned as it is, but its tree builder is still
                // moved to the new flow root.
                oldModel.getTreeBuilder().setRoot(root);
                return oldModel;
            }
        }
    }

    /**
     * Refreshes the model of a repository and of its submodules, then propagates the submodule state to the
     * parent repositories.
     *
     * @param repoPath       the repository path
     * @param rootScanner    a flow root provider
     * @param associatedRepo a repository event
     * @param stamp          the last repo change stamp
     * @param scanRanges     the ranges to scan
     * @param cancel         a cancel flag
     * @param store          a model store
     * @return a commit model
     * @throws GitException2 if the scan fails
     */
    public Commit refresh(@NotNull Path repoPath,
                           @NotNull RootScanner rootScanner,
                           @NotNull RepoEvent associatedRepo,
                           @NotNull VersionStamp stamp,
                           @NotNull Collection scanRanges,
                           @NotNull CancelFlag cancel,
                           @NotNull ModelStore store) throws GitException2 {

        // The store must already hold a model for this event; Check.assertNotNull guards that.
        Commit oldModel = (Commit)Check.assertNotNull(store.findModel(associatedRepo));
        GitFlowContext root;
        Commit model;
        // The repository itself is rescanned only when the stored version is older than the given
        // stamp. Otherwise the stored model and its flow root are reused, and only the submodule
        // pass below runs.
        if (VersionStamp.compare(oldModel.getVersion(), stamp) < 0) {
            RepoConfig repo = repoFileFactory.open(repoPath);
            try {
                repo.acquire();
                debugDelay(refreshDelayBeforeRepo, "Refresh delay before scan!");
                root = rootScanner.scanRoot(repoPath, repo);
                // With no listener the problem check is skipped; a failed check is only logged, so
                // the scan still runs.
                if (extraSource != null) try {
                    RepositoryChecks.checkRepository(extraSource, fileSystemFactory, Range.ROOT, repo, root);
                } catch (GitException2 e) {
                    LOG.warn("Checking " + repoPath + " for problems failed: " + e.getMessage());
                }
                model = scanRepoModel(associatedRepo, root, StatusScanner.loadIndex(scanRanges, repo, environment), scanRanges, oldModel, repo, cancel);
                debugDelay(refreshDelayAfterRepo, "Refresh delay after scan!");
                // The store's return value replaces oldModel, and each later updateModel call
                // passes it as the previous model, so the writes form a chain.
                oldModel = store.updateModel(associatedRepo, oldModel, model, repo, root, false);

            } finally {
                repo.release();
            }

        } else {
            model = oldModel;
            root = oldModel.getTreeBuilder().getRoot();
        }

        debugDelay(refreshDelaySubmoduleInit, "Refresh delay before submodule init!");
        boolean cancelled = false;

        Commit result;
        try {
            // Captured once, so every submodule-by-submodule build below keeps the same refresh
            // stamp until the final update.
            VersionStamp oldRefreshStamp = oldModel.getRefreshStamp();
            // With submodule scanning turned off, the state of every tracked submodule is cleared
            // in one build and stored.
            if (!RepositoryChecks.scanSubmodulesProp.getValue()) {
                CommitBuilder builder = CommitBuilder.create(model);
                for (Object range : model.getTrackedPaths()) {
                    builder.setState((Range)range, null);
                }
                model = builder.build(refreshStamp, oldRefreshStamp);
                oldModel = store.updateModel(associatedRepo, oldModel, model, null, null, false);

            } else if (VersionStamp.compare(oldModel.getRefreshStamp(), stamp) < 0) {
                /*
                 * Rescan the submodules within the scanned ranges and those without a state.
                 */
                RepoIndex rangeIndex = new RepoIndex(scanRanges, true);
                // Submodules are handled in PathOrder.DEFAULT order, and each result is built and
                // stored immediately, so the store reflects progress after every submodule.
                for (Object item : CollectionUtil.sorted(model.getTrackedPaths(), PathOrder.DEFAULT)) {
                    Range range = (Range)item;
                    // A submodule outside the scanned ranges is skipped only if it already has a
                    // state. For example, with ranges covering only a/, a submodule b that has a
                    // state is kept, while a submodule c without one is rescanned.
                    if (!rangeIndex.matches(range, false) && !rangeIndex.contains(range)) {
                        if (model.getState(range) != null) continue;
                    }

                    CommitBuilder builder = CommitBuilder.create(model);
                    try {
                        Path repoLocation = root.resolvePath(range);
                        LOG.debug("Refreshing submodule " + repoLocation);
                        debugDelay(refreshDelaySubmoduleScan, "Refresh delay before submodule scan!");
                        FlaggedValue state = scanPathState(new RepoKey(repoLocation), cancel);
                        LOG.debug("  ... state: " + state);
                        builder.setState(range, state);
                    } catch (AuthException e) {
                        LOG.info("Refreshing " + root.getRepoKey() + " cancelled.");
                        Commit current = model;
                        cancelled = true;
                        result = current;
                        return result;
                    } catch (GitException2 | ConfigException e) {
                        builder.setState(range, null);
                        LOG.warn(e.getMessage());
                    }

                    model = builder.build(refreshStamp, oldRefreshStamp);
                    oldModel = store.updateModel(associatedRepo, oldModel, model, null, null, false);
                }
            }

            /*
             * Propagate the submodule state to the parent repositories.
             */
            this.propagateToParents(associatedRepo, store, Commit.hasChanges(model), root, repoFileFactory, cancel);
        } finally {
            // Unless the refresh was cancelled, this also runs when an exception escapes the
            // block. An incomplete model is marked complete with refreshStamp for both stamps, and
            // the store is updated with its last flag set to true.
            if (!cancelled) {
                debugDelay(refreshDelayFinishBefore, "Refresh delay before final update!");
                if (!model.isComplete()) {
                    CommitBuilder builder = CommitBuilder.create(model);
                    builder.setComplete(true);
                    model = builder.build(refreshStamp, refreshStamp);
                }

                store.updateModel(associatedRepo, oldModel, model, null, null, true);
            }

        }

        return model;
    }

    /**
     * Scans a submodule and its nested submodules.
     *
     * @param parent the submodule location
     * @param cancel cancel flag
     * @return the flow context of the submodule and whether a matching entry was found
     * @throws GitException2 on error
     */
    private FlaggedValue scanPathState(@NotNull RepoKey parent, @NotNull CancelFlag cancel) throws GitException2 {
        // FIFO queue of repositories: the listener appends each nested submodule it meets, so
        // nested submodules are scanned breadth-first after the one given.
        List pending = new ArrayList();
        pending.add(parent);
        GitFlowContext root = null;

        while (!pending.isEmpty()) {
            // Checked before each repository; the AuthException is what refresh() treats as
            // cancellation.
            if (cancel.isCancelled()) {
                throw new AuthException();
            }

            RepoKey current = (RepoKey)pending.remove(0);
            RepoConfig config = repoFileFactory.open(current.getPath());

            try {
                config.acquire();
                // Identity check: only the first repository, the submodule itself, supplies the
                // returned flow root, while nested ones only contribute to the found flag.
                if (current == parent) {
                    root = GitFlowContext.create(current.getPath(), config);
                }

                // Each repository is scanned in full from its root.
                ScanScope scope = ScanScope.of(Range.ROOT, TreeNode.FULL);
                StatusOptions options = StatusOptions.DEFAULT;
                StatusScanner.updateLfsStates(config, environment);
                StatusScanner scanner = StatusScanner.createScannerForRepo(scope, new RepositoryContext(config, environment, options));
                BoolFlag found = new BoolFlag();
                SubmoduleScanListener scanListener = new SubmoduleScanListener(this, found, current, pending, cancel);
                scanner.scanPaths(scanner.getScope(), scanListener);
                if (scanner.supportsAttributes()) {
                    scannedRoots.add(current);
                }

                // The search stops at the first repository where the listener reported a link
                // target; if none does, the queue drains and the flag is false.
                if (found.get()) {
                    return new FlaggedValue((GitFlowContext)Check.assertNotNull(root), true);
                }
            } finally {
                config.release();
            }
        }

        return new FlaggedValue((GitFlowContext)Check.assertNotNull(root), false);
    }



    /**
     * Stores the updated submodule state in the models of the parent repositories, up to the outermost one.
     */
    private void propagateToParents(@NotNull RepoEvent event,
                                    @NotNull ModelStore store,
                                    boolean complete,
                                    @Nullable GitFlowContext root,
                                    @NotNull RepositoryProvider repoFileFactory,
                                    @NotNull CancelFlag cancel) throws GitException2 {
        RepoEvent child = event;

        // Walks from the nearest parent outward. It stops when a parent has no stored model, does
        // not list the child as a submodule, has no state for it, or ends up unchanged.
        for (RepoEvent parent = event.getParent(); parent != null; parent = parent.getParent()) {
            Commit parentModel = store.findModel(parent);
            if (parentModel == null) {
                break;
            }

            Range submodulePath = child.getRepo().findSubmodule(parent.getRepo());
            if (submodulePath == null) {
                LOG.warn(child + " is no submodule of " + parent + " (repoLocation=" + parent + ")");
                break;
            }

            FlaggedValue state = parentModel.getState(submodulePath);
            if (state == null) {
                LOG.warn("Could not find submodule state " + child + " in " + parent + " (repoLocation=" + parent + ")");
                break;
            }

            // continue leaves child, complete and root as they were, so the next ancestor is
            // searched for the same child.
            if (parentModel.getRootDir() == null) {
                LOG.warn("Model at " + parent + " has no root directory set.");
                continue;
            }

            Commit updated = parentModel;
            GitFlowContext stateRoot = state.getValue();
            // A root is given only for the first parent. Later levels get null, so they compare
            // the stored state with itself and never rescan.
            GitFlowContext effectiveRoot = root != null ? root : stateRoot;
            // When the child's head commit moved, only the submodule's entry is rescanned in the
            // parent, using a single-range list of kind NONE.
            if (!Objects.equals(stateRoot.getHeadCommit(), effectiveRoot.getHeadCommit())) {
                RepoConfig repo = repoFileFactory.open(parent.getPath());
                try {
                    /*
                     * Rescan the submodule entry in the parent.
                     */
                    List list = Collections.singletonList(new RangeEntry(submodulePath, TreeNode.NONE));
                    IndexAccess index = StatusScanner.loadIndex(list, repo, environment);
                    updated = this.scanRepoModel(parent, (parentModel).getTreeBuilder().getRoot(), index, list, updated, repo, cancel);
                } finally {
                    repo.release();
                }
            }

            // The state is rewritten when its flag or its head commit differs; the rebuilt model
            // keeps the version and refresh stamp of the model it came from.
            if (state.getFlag() != complete || !Objects.equals(stateRoot.getHeadCommit(), effectiveRoot.getHeadCommit())) {
                CommitBuilder builder = CommitBuilder.create(updated);
                builder.setState(submodulePath, new FlaggedValue(effectiveRoot, complete));
                updated = builder.build(updated.getVersion(), updated.getRefreshStamp());
            }

            // No new model means nothing changed at this level, so the ancestors need no update
            // either.
            if (updated == parentModel) {
                break;
            }

            store.updateModel(parent, parentModel, updated, null, null, true);
            child = parent;
            // The flag for the next level is whether this parent's updated model has changes.
            complete = Commit.hasChanges(updated);
            root = null;
        }
    }

    private static void debugDelay(int delayMillis, String message) {
        // Warns before sleeping, so a delayed refresh shows up in the log.
        if (delayMillis > 0) {
            LOG.warn(message);
            ThreadUtils.sleep(delayMillis);
        }
    }


    /**
     * Adds an item for every walked range without one and returns the items of all walked ranges.
     */
    private static List collectScanNodes(EntryTree walk, @NotNull TreeBuilder source) {
        List list = new ArrayList();
        Collection smNodes = new ArrayList();
        // When a walked range has no node, the visitor's first argument serves as both head and
        // worktree range of a new tracked directory node. These nodes are added only after the
        // visit ends, so the visit runs over the unchanged tree.
        walk.visit(Range.ROOT, VisitOrder.preOrder, (level, node, parent, nodes, nextRevisions, rev) -> {
            DirNode SmItem = (DirNode)node;
            if (SmItem == null) {
                SmItem = DirNode.create(level, level, source, new DirEntry(level, level, StatusKind.TRACKED));
                smNodes.add(SmItem);
            }

            list.add(SmItem);
            return VisitResult.continu;
        });
        Iterator nodeIterator = smNodes.iterator();

        while(nodeIterator.hasNext()) {
            DirNode node = (DirNode)nodeIterator.next();
            walk.addNode(node);
        }

        return list;
    }
}
