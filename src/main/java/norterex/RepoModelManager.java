/*
 * Keeps the registered repository models, which one is active, and a path-keyed cache of
 * per-repository state, info, filter, options and setting values. It answers lookups for node
 * caches, work and stash caches and commit nets. All of this is guarded by the single lock object,
 * which ChangeFlushTask also takes to drain the dirty model and changed node sets and the
 * activated flag. Registration, unregistration, handleEvent, refreshAll and listener setup assert
 * the UI thread. Registration attaches modelListener to the model and registers its root path with
 * the registry; unregistration reverses both.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepoModelManager implements NodeCacheProvider, RepoDataProvider, RepoStateStore, NetResolver, RefFilterStore, RepoLifecycle, RepoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.log.model");

    private final WorkingTreeState workingTreeState;

    private final RepoRegistry registry;
    private final UpdateNotifier notifier;
    private final CacheTrimmer trimmer;
    private final @NotNull RefreshQueue refreshQueue;
    /**
     * Registered models in registration order; registerModel rejects a second model with the same
     * root path.
     */
    private final List models = new ArrayList<>();
    private final ModelListener modelListener;
    /**
     * Receive the changed node lists delivered by ChangeFlushTask.
     */
    final ChangeListeners listeners;
    /**
     * ChangeFlushTask that drains the pending change fields below; setActiveModel calls schedule()
     * on it.
     */
    final AsyncUpdater updater;

    /**
     * These sets and the activated flag are read and cleared by ChangeFlushTask while it holds
     * lock, so anything writing them must hold lock too.
     */
    final ChangeSet dirtyModels = new ChangeSet();
    final ChangeSet changedNodes = new ChangeSet();
    /**
     * Set by markDirtyIfActive when a model becomes active, so the next flush fires listeners even
     * without changed nodes.
     */
    boolean activated;

    final Set pendingRepos = new HashSet<>();
    /**
     * Maps a repository path to its RepoCacheEntry; keys come from RepoKey.getPath(), so keys with
     * the same path share one entry.
     */
    final Map entries = new HashMap<>();
    @Nullable
    TreeListener treeListener;
    @Nullable
    private RepoModel activeModel;

    /**
     * Guards models, activeModel, entries and the pending change fields. Java monitors are
     * reentrant, so methods holding it may call findNode or findModel, which take it again.
     */
    final Object lock = new Object();

    public RepoModelManager(@NotNull WorkingTreeState workingTreeState, @NotNull Settings settings, @NotNull RepoRegistry registry, @NotNull UpdateNotifier notifier, @NotNull ServiceContext context, @NotNull CacheTrimmer trimmer, @NotNull RefreshQueue refreshQueue) {
        this.workingTreeState = workingTreeState;
        this.registry = registry;
        this.notifier = notifier;
        this.trimmer = trimmer;
        this.refreshQueue = refreshQueue;
        // The one modelListener instance is attached to every registered model and detached on
        // unregister.
        this.modelListener = new ModelEventHandler(this, settings, refreshQueue, context, trimmer, notifier);
        this.listeners = new ChangeListeners();
        // ChangeFlushTask gets a reference back to this manager so it can drain the pending change
        // fields under lock.
        this.updater = new ChangeFlushTask(this, 300, false, new Scheduler("Log model changes", 300));
    }

    @Override
    @Nullable
    public LogGraphLoader getNodeCache() {
        LogGraphLoader logGraphLoader;
        Object object = this.lock;
        synchronized (object) {
            RepoNode repoNode = this.activeModel != null ? this.activeModel.getMainNode() : null;
            logGraphLoader = repoNode != null ? repoNode.getNodeCache() : null;
        }
        return logGraphLoader;
    }

    @Override
    @Nullable
    public LogGraphLoader getNodeCacheFor(@NotNull RepoKey repoKey) {
        LogGraphLoader logGraphLoader;
        Object object = this.lock;
        synchronized (object) {
            RepoNode repoNode = this.findNode(repoKey.getPath());
            logGraphLoader = repoNode != null ? repoNode.getNodeCache() : null;
        }
        return logGraphLoader;
    }

    @Override
    @Nullable
    public WorkCache getWorkCache() {
        WorkCache workCache;
        Object object = this.lock;
        synchronized (object) {
            RepoNode repoNode = this.activeModel != null ? this.activeModel.getMainNode() : null;
            workCache = repoNode != null ? repoNode.getWorkCache() : null;
        }
        return workCache;
    }

    @Override
    @Nullable
    public Commit getStashCache() {
        Commit commit;
        Object object = this.lock;
        synchronized (object) {
            RepoNode repoNode = this.activeModel != null ? this.activeModel.getMainNode() : null;
            commit = repoNode != null ? repoNode.getStashCache() : null;
        }
        return commit;
    }

    @Override
    @NotNull
    public WorkingTreeState getConfig() {
        WorkingTreeState workingTreeState = this.workingTreeState;
        return workingTreeState;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    @Nullable
    public LogRepoState getRepoState(@NotNull RepoKey repoKey) {
        LogRepoState repoState;
        Object object = this.lock;
        synchronized (object) {
            RepoCacheEntry repoCacheEntry = this.getEntry(repoKey, false);
            repoState = repoCacheEntry != null ? repoCacheEntry.state : null;
        }
        return repoState;
    }

    @Override
    public void setRepoState(@NotNull RepoKey repoKey, @Nullable LogRepoState repoState) {
        Object object = this.lock;
        synchronized (object) {
            // A non-null state must belong to the same repository as the key. The entry is created
            // on first write, and writing null keeps the entry.
            Check.isTrue(repoState == null || RepoKey.isSameRepo(repoKey, repoState.getRepository()));
            RepoCacheEntry repoCacheEntry = (RepoCacheEntry)Check.notNull(this.getEntry(repoKey, true));
            repoCacheEntry.state = repoState;
        }
    }

    @Override
    @Nullable
    public RepoInfo getRepoInfo(@NotNull RepoKey repoKey) {
        RepoInfo repoInfo;
        Object object = this.lock;
        synchronized (object) {
            RepoCacheEntry repoCacheEntry = this.getEntry(repoKey, false);
            repoInfo = repoCacheEntry != null ? repoCacheEntry.info : null;
        }
        return repoInfo;
    }

    @Override
    public void setRepoInfo(@NotNull RepoKey repoKey, @Nullable RepoInfo repoInfo) {
        Object object = this.lock;
        synchronized (object) {
            RepoCacheEntry repoCacheEntry = (RepoCacheEntry)Check.notNull(this.getEntry(repoKey, true));
            repoCacheEntry.info = repoInfo;
        }
    }

    @Override
    @Nullable
    public SettingValue getRepoValue(@NotNull RepoKey repoKey, @NotNull SettingKey settingKey) {
        SettingValue settingValue;
        Object object = this.lock;
        synchronized (object) {
            RepoCacheEntry repoCacheEntry = this.getEntry(repoKey, false);
            settingValue = repoCacheEntry != null ? (SettingValue)repoCacheEntry.values.get(settingKey) : null;
        }
        return settingValue;
    }

    @Override
    public void setRepoValue(@NotNull RepoKey repoKey, @NotNull SettingKey settingKey, @Nullable SettingValue settingValue) {
        Object object = this.lock;
        synchronized (object) {
            // Creates the entry on first write. A null value is stored as a mapping to null, so a
            // read returns null whether the key was never set or was cleared.
            RepoCacheEntry repoCacheEntry = (RepoCacheEntry)Check.notNull(this.getEntry(repoKey, true));
            repoCacheEntry.values.put(settingKey, settingValue);
        }
    }

    public void setListener(@Nullable TreeListener treeListener) {
        // Only the UI thread may change the tree listener; ChangeFlushTask and handleEvent read
        // it.
        ImageLoader.assertUiThread();
        this.treeListener = treeListener;
    }

    public List getModels() {
        Object object = this.lock;
        synchronized (object) {
            // Returns a copy so callers can iterate without holding the lock.
            return new ArrayList(this.models);
        }
    }

    @Override
    @Nullable
    public CommitNet getCommitNet(@NotNull RepoKey repoKey) {
        RepoNode repoNode = this.findNode(repoKey.getPath());
        // Returns the net held by the matched node's graph loader, or null when no node matches
        // the path.
        return repoNode != null ? repoNode.getNodeCache().getNodeCache() : null;
    }

    @Nullable
    public RepoModel findModel(Path directory) {
        Object object = this.lock;
        synchronized (object) {
            for (RepoModel repoModel : (List<RepoModel>) this.models) {
                if (FileLocator.locate(repoModel.getRootPath(), directory) == null) continue;
                return repoModel;
            }
        }
        return null;
    }

    @Nullable
    public RepoNode findNode(Path path) {
        RepoNode repoNode = null;
        Object object = this.lock;
        synchronized (object) {
            for (RepoModel repoModel : (List<RepoModel>) this.models) {
                if (FileLocator.locate(repoModel.getRootPath(), path) == null) continue;
                RepoNode repoNode2 = repoModel.getNode(path);
                if (repoNode2 == null) continue;
                if (repoNode != null) {
                    LOG.warn("Multiple repo models found for " + path);
                    continue;
                }
                repoNode = repoNode2;
            }
        }
        return repoNode;
    }

    @Override
    @Nullable
    public FilterValue getRepoFilter(@NotNull RepoKey repoKey) {
        FilterValue filterValue;
        Object object = this.lock;
        synchronized (object) {
            RepoCacheEntry repoCacheEntry;
            RepoNode repoNode = this.findNode(repoKey.getPath());
            // A filter is returned only when the key's path resolves to a node of the same
            // repository; otherwise the result is null even if an entry holds a filter.
            if (repoNode == null || !RepoKey.isSameRepo(repoNode.getKey(), repoKey)) {
                return null;
            }
            RepoCacheEntry repoCacheEntry2 = repoCacheEntry = this.getEntry(repoKey, false);
            filterValue = repoCacheEntry2 != null ? repoCacheEntry2.filter : null;
        }
        return filterValue;
    }

    @Override
    public void setRepoFilter(@NotNull RepoKey repoKey, @Nullable FilterValue filterValue) {
        Object object = this.lock;
        synchronized (object) {
            RepoNode repoNode = this.findNode(repoKey.getPath());
            // Writes are dropped when no matching node exists, whereas the other setters always
            // create the entry.
            if (repoNode == null || !RepoKey.isSameRepo(repoNode.getKey(), repoKey)) {
                return;
            }
            RepoCacheEntry repoCacheEntry = (RepoCacheEntry)Check.notNull(this.getEntry(repoKey, true));
            repoCacheEntry.filter = filterValue;
        }
    }

    @Override
    @Nullable
    public RepoOptions getRepoOptions(@NotNull RepoKey repoKey) {
        RepoOptions repoOptions;
        Object object = this.lock;
        synchronized (object) {
            RepoCacheEntry repoCacheEntry = this.getEntry(repoKey, false);
            repoOptions = repoCacheEntry != null ? repoCacheEntry.options : null;
        }
        return repoOptions;
    }

    @Override
    public void setRepoOptions(@NotNull RepoKey repoKey, @Nullable RepoOptions repoOptions) {
        Object object = this.lock;
        synchronized (object) {
            RepoCacheEntry repoCacheEntry = (RepoCacheEntry)Check.notNull(this.getEntry(repoKey, true));
            repoCacheEntry.options = repoOptions;
        }
    }

    @Nullable
    public RepoNode getActiveNode() {
        Object object = this.lock;
        synchronized (object) {
            return this.activeModel != null ? this.activeModel.getMainNode() : null;
        }
    }

    /**
     * Returns false with no side effects when the model is already active (compared by identity).
     * Otherwise the switch is logged and a flush may be scheduled. Activating null, or a model
     * without a main node, schedules nothing.
     */
    public boolean setActiveModel(@Nullable RepoModel repoModel) {
        Object object = this.lock;
        synchronized (object) {
            if (this.activeModel == repoModel) {
                return false;
            }
            this.activeModel = repoModel;
        }
        LOG.info("Activating repository " + (repoModel != null ? repoModel.getRootPath() : "<null>"));
        RepoNode repoNode = repoModel != null ? repoModel.getMainNode() : null;
        // markDirtyIfActive rechecks under lock because activeModel may have changed after the
        // lock above was released.
        if (repoNode != null && this.markDirtyIfActive(repoNode)) {
            this.updater.schedule();
        }
        return true;
    }

    public void registerModel(@NotNull RepoModel repoModel) {
        LOG.info("Registering model " + repoModel.getRootPath());
        // Checked before taking the lock: the model is not yet registered and has no listeners.
        // Root paths must be unique among the registered models.
        Check.isTrue(!this.models.contains(repoModel));
        Check.isTrue(repoModel.getListeners().isEmpty());
        ImageLoader.assertUiThread();
        Object object = this.lock;
        synchronized (object) {
            for (RepoModel repoModel2 : (List<RepoModel>) this.models) {
                Check.isTrue(!repoModel2.getRootPath().equals(repoModel.getRootPath()));
            }
            this.models.add(repoModel);
            repoModel.addListener(this.modelListener);
        }
        // Registry registration happens after the lock is released.
        this.registry.register(repoModel.getRootPath(), this.notifier);
    }

    public void unregisterModel(@NotNull RepoModel model) {
        LOG.info("Unregistering model " + model.getRootPath());
        ImageLoader.assertUiThread();
        // A model this manager does not hold is only logged: debug when it has no listeners, warn
        // otherwise. Any current or pending refresh runnables for its own path and its nodes'
        // paths are also cancelled.
        if (!this.models.contains(model)) {
            if (model.getListeners().isEmpty()) {
                LOG.debug("Unregister not yet known tree model '" + model.getRootPath() + "'");
            } else {
                LOG.warn("Trying to unregister unknown (or not yet known?) tree model '" + model.getRootPath() + "'");
            }
            RepoModelManager.cancelPendingRefresh(model.getEvent(), this.refreshQueue);
            for (RepoNode repoNode : (Set<RepoNode>) model.getNodes()) {
                RepoModelManager.cancelPendingRefresh(repoNode.getEvent(), this.refreshQueue);
            }
            return;
        }
        // The model is disposed before it is removed from the list and detached from
        // modelListener.
        model.dispose();
        boolean bl = false;
        Object object = this.lock;
        synchronized (object) {
            this.models.remove(model);
            model.removeListener(this.modelListener);
            bl = model == this.activeModel;
        }
        this.registry.unregister(model.getRootPath(), this.notifier);
        // Only when the removed model was the active one is notifyChanged called, after registry
        // unregistration.
        if (bl) {
            this.notifier.notifyChanged();
        }
    }

    /**
     * Replays the event of every node of every model through handleEvent, then trims caches and
     * notifies once. Models are copied under lock so handleEvent can take the lock itself.
     */
    public void refreshAll() {
        ImageLoader.assertUiThread();
        ArrayList arrayList = null;
        Object object = this.lock;
        synchronized (object) {
            arrayList = new ArrayList(this.models);
        }
        for (RepoModel repoModel : (List<RepoModel>) arrayList) {
            for (RepoNode node : (Set<RepoNode>) repoModel.getNodes()) {
                RepoEvent repoEvent = node.getEvent();
                this.handleEvent(repoEvent);
            }
        }
        this.trimmer.trim();
        this.notifier.notifyChanged();
    }

    public void handleEvent(@NotNull RepoEvent repoEvent) {
        ImageLoader.assertUiThread();
        RepoModel repoModel = null;
        Object object = this.lock;
        synchronized (object) {
            repoModel = this.findModel(repoEvent.getRepositoryPath());
        }
        // Events whose repository path matches no registered model are ignored.
        if (repoModel == null) {
            return;
        }
        // For a removal event, the first tree listener entry whose path equals the model's path is
        // removed; this requires a tree listener to have been set.
        if (repoEvent.getKind().isRemoval()) {
            HashSet hashSet = new HashSet();
            ArrayList arrayList = new ArrayList(((TreeListener)Check.notNull(this.treeListener)).getEntries());
            for (RepoRef2 repoRef : (List<RepoRef2>) arrayList) {
                if (!repoRef.getPath().equals(repoModel.getPath())) continue;
                hashSet.add(repoRef);
                break;
            }
            if (hashSet.size() > 0) {
                this.treeListener.removeEntries(hashSet);
            }
        }
        repoModel.handleEvent(repoEvent);
        boolean bl;
        object = this.lock;
        synchronized (object) {
            // Once the model has handled the event, an active model left without a main node
            // triggers notifyChanged.
            bl = this.activeModel == repoModel && this.activeModel.getMainNode() == null;
        }
        if (bl) {
            this.notifier.notifyChanged();
        }
    }

    public void addListener(Listener2 listener) {
        ImageLoader.assertUiThread();
        this.listeners.addListener(listener);
    }

    @Nullable
    private RepoCacheEntry getEntry(@NotNull RepoKey repoKey, boolean bl) {
        Path path = repoKey.getPath();
        RepoCacheEntry repoCacheEntry = (RepoCacheEntry)this.entries.get(path);
        if (repoCacheEntry == null) {
            if (!bl) {
                return null;
            }
            repoCacheEntry = new RepoCacheEntry();
            this.entries.put(path, repoCacheEntry);
        }
        return repoCacheEntry;
    }

    /**
     * Sets activated only if the node is still the active model's main node; the result tells
     * setActiveModel whether to schedule a flush.
     */
    private boolean markDirtyIfActive(@NotNull RepoNode repoNode) {
        Object object = this.lock;
        synchronized (object) {
            if (this.activeModel == null || this.activeModel.getMainNode() != repoNode) {
                return false;
            }
            this.activated = true;
            return true;
        }
    }

    /**
     * Considers the currently running runnable and every pending one. Only PathSource runnables
     * whose path equals the event's path are cancelled; two null paths also count as equal through
     * Objects.equals.
     */
    private static void cancelPendingRefresh(@NotNull RepoEvent repoEvent, @NotNull RefreshQueue refreshQueue) {
        ArrayList arrayList = new ArrayList();
        Runnable runnable = refreshQueue.getCurrent();
        if (runnable != null) {
            arrayList.add(runnable);
        }
        arrayList.addAll(refreshQueue.getPending());
        Path path = repoEvent.getPath();
        for (Runnable runnable2 : (List<Runnable>) arrayList) {
            if (!(runnable2 instanceof PathSource)) continue;
            PathSource runnable3 = (PathSource)runnable2;
            if (!Objects.equals(path, runnable3.getPath())) continue;
            LOG.info("Cancelling current refresh runnable for " + path);
            runnable3.cancel();
        }
    }
}
