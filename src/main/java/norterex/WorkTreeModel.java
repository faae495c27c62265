/*
 * Keeps one repository's working-tree model and drives its refreshes. updateAll drains the pending
 * changed paths under the object lock and runs a RefreshTask2 with this object as its target.
 * refresh normalizes the requested path specs into ranges and takes a new version stamp. On first
 * use it builds an initial Commit, then hands the ranges to ModelRefresher, passing this object as
 * event, target and store, so the refresher reads and writes the model through findModel and
 * updateModel. changedPaths and stamp are guarded by synchronized; model is volatile so readers
 * see the latest assignment without locking.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The working-tree model of one repository: the event its Log model names it by, the target {@link RefreshTask2} refreshes
 * and the store {@link ModelRefresher} keeps the scanned {@link Commit} in. Changed paths reported by the disk watcher wait
 * in {@link #addChangedPaths} until the next {@link #updateAll}; without any, the whole working tree is scanned.
 */
final class WorkTreeModel implements RepoEvent, RepoTarget, RootScanner, ModelStore {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.refresh");

    private final RepoKey key;
    private final RepositoryProvider repositories;
    private final RepoLocator locator;
    private final ClientEnvironmentFactory environment;
    private final CommandSettings settings;
    /**
     * Insertion-ordered and free of duplicates; guarded by this object's lock, and emptied by each
     * updateAll.
     */
    private final Set<Path> changedPaths = new LinkedHashSet<>();
    /** Warns of the problems the repository checks of each refresh find. */
    private final ProblemListener problems = new ProblemWarnings(null);
    /**
     * Only incremented under the lock in refresh, so each refresh gets a distinct, increasing
     * VersionStamp.
     */
    private long stamp;
    @Nullable
    private volatile Commit model;

    WorkTreeModel(@NotNull RepoKey key, @NotNull RepositoryProvider repositories, @NotNull RepoLocator locator,
                  @NotNull ClientEnvironmentFactory environment, @NotNull CommandSettings settings) {
        this.key = key;
        this.repositories = repositories;
        this.locator = locator;
        this.environment = environment;
        this.settings = settings;
    }

    /** The last scanned model, null before the first refresh. */
    @Nullable
    public Commit getModel() {
        return model;
    }

    /**
     * Paths accumulate across calls until the next updateAll takes them; a path reported twice is
     * kept once.
     */
    public synchronized void addChangedPaths(@NotNull Collection<Path> paths) {
        changedPaths.addAll(paths);
    }

    /** The next {@link #updateAll} scans the whole working tree. */
    public synchronized void clearChangedPaths() {
        changedPaths.clear();
    }

    @Override
    public void updateAll() {
        final List<Path> paths;
        // Copying and clearing in one locked step means paths added while the refresh runs wait
        // for the next updateAll instead of being dropped or scanned twice.
        synchronized (this) {
            paths = new ArrayList<>(changedPaths);
            changedPaths.clear();
        }
        // Failures are only logged with their message, so updateAll never throws; the paths
        // already taken from changedPaths are not put back after a failure.
        try {
            new RefreshTask2(this, paths, false, environment, null, RepositoryInProgressHandler.ALWAYS_TRUE, (kind, ui) -> {
            }, (root, ranges) -> {
            }, null).performRefresh(Runnables.NO_OP);
        }
        catch (Exception e) { // GitException2, thrown on unchecked
            LOG.warn("Refreshing " + key.getPath() + " failed: " + e.getMessage());
        }
    }

    @Override
    public void scan(@NotNull StoreProvider storeProvider) {
        // Emptying the pending paths first makes the following updateAll scan the whole working
        // tree.
        clearChangedPaths();
        updateAll();
    }

    @Override
    public void refresh(@NotNull ClientEnvironmentFactory environment) throws GitException2 {
        // Asks for the root range at FULL depth, which the loop in the other refresh keeps as
        // FULL.
        refresh(Collections.singleton(new PathSpec(Range.ROOT, TreeNode.FULL)), (root, ranges) -> {
        }, null, environment);
    }

    @Override
    public void refresh(@NotNull Set paths, @NotNull RefreshListener listener, @Nullable MergeableTask task,
                        @NotNull ClientEnvironmentFactory environment) throws GitException2 {
        final List<RangeEntry> ranges = new ArrayList<>();
        for (Object path : paths) {
            // The raw Set must hold only PathSpec elements; any other element throws
            // ClassCastException here.
            final PathSpec spec = (PathSpec) path;
            // A root range at depth ROOT or FULL becomes FULL. For example, (root, ROOT) gives
            // (root, FULL), while a non-root range keeps whatever depth it asked for.
            final boolean whole = spec.getRange().isRoot() && (spec.getDepth() == TreeNode.ROOT || spec.getDepth() == TreeNode.FULL);
            ranges.add(new RangeEntry(spec.getRange(), whole ? TreeNode.FULL : spec.getDepth()));
        }
        final VersionStamp version;
        synchronized (this) {
            // Pre-increment inside the lock: the first refresh gets stamp 1, the next 2, even when
            // refreshes overlap.
            version = new VersionStamp(++stamp);
        }
        // On the first refresh there is nothing for ModelRefresher to update, so an initial model
        // is built from scanRoot. The opened repository is released in finally even if the build
        // throws.
        if (model == null) {
            final RepoConfig repo = repositories.open(key.getPath());
            try {
                model = CommitBuilder.create(new TreeBuilder(scanRoot(key.getPath(), repo)), StashLifetime.permanent, this, null, false, null)
                                     .build(null, null);
            }
            finally {
                repo.release();
            }
        }
        final RenameSettings renames = new RenameSettings(settings.getRenameDetect() ? RenameMode.on : RenameMode.off, 1000);
        new ModelRefresher(StashLifetime.permanent, new ScanSettings(false, renames), repositories, new NoRenameSupport(locator.getEnvironment()), locator,
                           false, version, problems)
                .refresh(key.getPath(), this, this, version, ranges, task != null ? task::isCancelled : CancelFlag.NONE, this);
        // The listener gets the normalized ranges, so a root request is reported at FULL depth.
        listener.refreshed(key.getPath(), ranges);
    }

    @Override
    public GitFlowContext scanRoot(@NotNull Path repoLocation, @NotNull RepoConfig repo) {
        return GitFlowContext.create(repoLocation, repo);
    }

    @Nullable
    @Override
    public Commit findModel(@NotNull RepoEvent event) {
        // Only this object is known as an event; any other event gets null.
        return event == this ? model : null;
    }

    @NotNull
    @Override
    public Commit updateModel(@NotNull RepoEvent event, @NotNull Commit oldModel, @NotNull Commit newModel, @Nullable RepoConfig scanRepo,
                              @Nullable GitFlowContext flowRoot, boolean synchronous) {
        // oldModel and the remaining arguments are ignored; the new model replaces the stored one
        // unconditionally.
        model = newModel;
        return newModel;
    }

    @NotNull
    @Override
    public Path getPath() {
        return key.getPath();
    }

    @NotNull
    @Override
    public RepoLocator getOptions() {
        return locator;
    }

    @Nullable
    @Override
    public RepoStatus getStatus() {
        // INVALID only when a model exists and carries an error; before the first refresh (null
        // model) the status is NORMAL.
        return model != null && model.getError() != null ? RepoStatus.INVALID : RepoStatus.NORMAL;
    }

    @Nullable
    @Override
    public JournalEntry getJournalEntry() {
        return null;
    }

    @NotNull
    @Override
    public RepoKey getRepoKey() {
        return key;
    }

    @NotNull
    @Override
    public RepoKey getRepo() {
        return key;
    }

    @NotNull
    @Override
    public Path getRepositoryPath() {
        return key.getPath();
    }

    @Nullable
    @Override
    public RepoEvent getParent() {
        return null;
    }

    @NotNull
    @Override
    public Kind getKind() {
        return Kind.CHANGED;
    }

    @NotNull
    @Override
    public String getLabel() {
        return key.getPath().getFileName().toString();
    }

    @NotNull
    @Override
    public RepoEventState getSnapshot() {
        return new RepoEventState(this, ScanMode.FULL);
    }

    @NotNull
    @Override
    public Collection getKeys() {
        return Collections.singleton(key);
    }

    @Override
    public String toString() {
        return key.getPath().toString();
    }
}
