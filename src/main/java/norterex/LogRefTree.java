/*
 * Drives the log view's ref tree: it turns tree and group nodes into log anchors, forwards ref
 * selections to the log loader and reapplies the graph to the repository log. attach binds a
 * LogGraphLoader and a graph builder; before that, and after detach, the repository-dependent
 * paths return early or yield null. A preference listener registered at construction reacts to the
 * remote-only branch setting by refreshing selected remote-branch anchors, and detach unregisters
 * it.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogRefTree extends RefTree<LogRefGraphBuilder> {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.log.root");
    private final boolean showTrackedRemotes;
    private final LogLoader dataSource;
    private final LogModifyHook anchorFactory;
    private final TrackedRemoteOption viewSettings;
    private final AnchorSelectionStore nodeStyler;
    /**
     * When true, selectAnchors always adds HEAD to the requested anchors.
     */
    private final boolean onlyRemoteBranches;
    @NotNull
    private final PreferenceStore preferences;
    private final PreferenceListener preferenceListener;
    /**
     * Null until attach and again after detach; custom ref and group anchors need it to reach the
     * repository.
     */
    private LogGraphLoader repoView;

    public static LogRefTree create(boolean showTrackedRemotes, @NotNull LogLoader dataSource, @NotNull LogModifyHook anchorFactory, @NotNull TrackedRemoteOption viewSettings, @NotNull AnchorSelectionStore nodeStyler, boolean onlyRemoteBranches, @NotNull PreferenceStore preferences) {
        return new LogRefTree(showTrackedRemotes, dataSource, anchorFactory, viewSettings, nodeStyler, onlyRemoteBranches, preferences);
    }

    private LogRefTree(boolean showTrackedRemotes, @NotNull LogLoader dataSource, @NotNull LogModifyHook anchorFactory, @NotNull TrackedRemoteOption viewSettings, @NotNull AnchorSelectionStore nodeStyler, boolean onlyRemoteBranches, @NotNull PreferenceStore preferences) {
        super();
        this.showTrackedRemotes = showTrackedRemotes;
        this.dataSource = dataSource;
        this.anchorFactory = anchorFactory;
        this.viewSettings = viewSettings;
        this.nodeStyler = nodeStyler;
        this.onlyRemoteBranches = onlyRemoteBranches;
        this.preferences = preferences;
        // The changed key set is ignored; only selected anchors that are remote branches are
        // refreshed, and nothing happens if there are none or no log context is available.
        this.preferenceListener = set -> {
            LogContext context = this.getRepoView();
            if (context == null) {
                return;
            }
            LogRefGraphBuilder graph = this.getGraph();
            AnchorSet keys = graph.getSelectedAnchors();
            HashSet<LogAnchor> specials = new HashSet();
            for (LogAnchor ref : (Set<LogAnchor>) keys.getAnchors()) {
                if (!(ref instanceof BranchAnchor) || !((BranchAnchor)ref).getBranch().isRemote(true)) continue;
                specials.add(ref);
            }
            if (specials.isEmpty()) {
                return;
            }
            graph.updateAnchors(keys, context, specials);
        };
        // Registered only here, so a tree reattached after detach no longer hears this setting.
        preferences.addListener("branches.showRemoteOnly", this.preferenceListener);
    }

    @Override
    public boolean hasDataSource() {
        // Becomes true once attach sets a graph builder.
        return this.getGraph() != null;
    }

    @Override
    public void updateRefs(CommitSelection selection, LogRefGraphBuilder graph) {
        // Loads with no extra anchors and tells the loader whether HEAD is among the selected
        // anchors.
        this.dataSource.load(selection, Collections.emptySet(), graph.hasHeadSelected());
    }

    @Override
    @Nullable
    public LogAnchor getAnchorForRef(@NotNull RefTreeNode ref) {
        if (ref instanceof BranchRefNode) {
            return BranchAnchor.of(((BranchRefNode)ref).getBranch());
        }
        if (ref instanceof CommitRefNode) {
            return CommitAnchor.of(((CommitRefNode)ref).getCommitId());
        }
        if (ref instanceof StashRefNode) {
            return StashRef.of(((StashRefNode)ref).getStash());
        }
        if (ref instanceof CustomRefNode) {
            // Custom refs need the attached repository; without it the result is null rather than
            // an exception.
            LogAnchor anchor = this.repoView != null ? this.anchorFactory.createRefAnchor(this.repoView.getRepository(), (CustomRefNode)ref) : null;
            if (anchor == null) {
                LOG.debug("Could not create anchor for '" + ref + "'");
            }
            return anchor;
        }
        // Node types outside the four handled above are rejected with an exception.
        throw new CommitNetException();
    }

    @Override
    @Nullable
    protected LogAnchor getAnchorForNode(@NotNull GroupNode node) {
        if (node instanceof RemoteGroupNode) {
            return new RemoteAnchor(((RemoteGroupNode)node).getRemote().getRemoteName());
        }
        String name = node.getName();
        // Built-in groups are matched by exact, case-sensitive display name: a group named "Tags"
        // yields GitRefType.LOCAL_TAGS, while an unlisted name falls through to the anchor
        // factory.
        if ("Commits".equals(name)) {
            return GitRefType.COMMITS;
        }
        if ("Local Branches".equals(name)) {
            return GitRefType.LOCAL_BRANCHES;
        }
        if ("Other Refs".equals(name)) {
            return GitRefType.OTHER_REFS;
        }
        if ("Meta Refs".equals(name)) {
            return GitRefType.META_REFS;
        }
        if ("Recyclable Commits".equals(name)) {
            return GitRefType.RECYCLABLE_COMMITS;
        }
        if ("Stashes".equals(name)) {
            return GitRefType.STASHES;
        }
        if ("Tags".equals(name)) {
            return GitRefType.LOCAL_TAGS;
        }
        if ("Features".equals(name)) {
            return GitRefType.FEATURES;
        }
        if ("Hotfixes".equals(name)) {
            return GitRefType.HOTFIXES;
        }
        if ("Releases".equals(name)) {
            return GitRefType.RELEASES;
        }
        if ("Supports".equals(name)) {
            return GitRefType.SUPPORTS;
        }
        GitRefType type = this.repoView != null ? this.anchorFactory.createGroupAnchor(this.repoView.getRepository(), node) : null;
        if (type == null) {
            LOG.debug("Could not create anchor for '" + node + "'");
        }
        return type;
    }

    @Override
    protected boolean isNodeVisible(GroupNode node) {
        if (node instanceof RemoteGroupNode) {
            // Remote groups skip the inherited rule: only top-level ones are shown.
            return ((RemoteGroupNode)node).isTopLevel();
        }
        return super.isNodeVisible(node);
    }

    @Override
    @Nullable
    protected LogContext getRepoView() {
        return this.repoView != null ? this.repoView.getLog() : null;
    }

    public void refreshRepo() {
        LogRefGraphBuilder graph = this.getGraph();
        // Needs both the loader and the graph; if either is missing this does nothing.
        if (this.repoView == null || graph == null) {
            return;
        }
        LogRefGraphBuilder.applyTo(this.repoView, graph, this.nodeStyler, this.showTrackedRemotes);
    }

    @Override
    protected boolean selectAnchors(@NotNull AnchorSet refs, @NotNull Set oldNodes) {
        if (this.onlyRemoteBranches) {
            // For example, a request for just origin/main becomes the union of origin/main and
            // HEAD.
            refs = AnchorSet.of(CollectionUtil.union(new Collection[]{refs.getAnchors(), Collections.singleton(BranchAnchor.HEAD)}));
        }
        return super.selectAnchors(refs, oldNodes);
    }

    public void attach(@NotNull LogGraphLoader loader, @NotNull LogRefGraphBuilder graph) {
        this.repoView = loader;
        this.setGraph(graph);
    }

    public void detach() {
        this.repoView = null;
        // The graph is kept, so hasDataSource still returns true after detaching.
        this.preferences.removeListener(this.preferenceListener);
    }

    public boolean isShowingRemote() {
        return this.viewSettings.isEnabled();
    }

    public void setShowRemoteOnly(boolean showRemote) {
        if (this.getGraph() == null) {
            return;
        }
        // Flips the tracked-remote option and rebuilds the tree; with no graph attached the option
        // is left unchanged.
        this.viewSettings.setEnabled(showRemote);
        this.refresh();
    }

    @Nullable
    public BranchName getCurrentRef() {
        if (this.repoView == null) {
            return null;
        }
        return this.repoView.getLog().getCurrentBranch();
    }

    public void attachContext(@Nullable LogContext context) {
        LogRefGraphBuilder graph = this.getGraph();
        if (graph == null || context == null) {
            return;
        }
        // Reloads with the anchor selection the styler holds for this context's layout.
        graph.reload(context, this.nodeStyler.getSelection(context.getLayout()), null);
    }
}
