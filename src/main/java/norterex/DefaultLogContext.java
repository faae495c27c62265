/*
 * Holds one log view's inputs and the state derived from them, and hands them out through
 * LogContext accessors. The constructor stores the refs, snapshot, commit list and settings once,
 * and seeds a default LogSelection from the mode, ordering flag and matcher, which are kept
 * nowhere else. The graph state, trackers, layout and selection fields are not final and are read
 * through synchronized getters. The final inputs are returned without locking.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultLogContext implements LogContext {
    final Range repository;
    @Nullable
    final CommitId headRef;
    @Nullable
    private final CommitId upstreamRef;
    /**
     * Passed in as remoteHeadRef and returned by getHeadRef; getMainRef returns headRef instead.
     */
    private final CommitId remoteHeadRef;
    final CommitGraph2 refs;
    final RefSnapshot snapshot;
    private final List nodes;
    final StashRegistry graphSource;
    final TreeSelection options;
    final boolean showHidden;
    final GitFlowConfig filter;
    final RefSets settings;
    final ReflogCollector selection;
    GitFlowContext view;
    /**
     * The constructor does not set this, so getCount and getState need it assigned first, and
     * getCount throws NullPointerException while it is null.
     */
    LogGraph state;
    @Nullable
    LogData tracker;
    @Nullable
    BranchTrackingState refTracker;
    @NotNull
    LogSelection graphData;

    DefaultLogContext(@NotNull GitFlowContext view, @NotNull Range repository, @Nullable CommitId headRef, @Nullable CommitId upstreamRef, @Nullable CommitId remoteHeadRef, @NotNull CommitGraph2 refs, @NotNull RefSnapshot snapshot, @Nullable FilterMatcher matcher, List nodes, boolean showHidden, @NotNull LogMode mode, boolean ordered, TreeSelection options, StashRegistry graphSource, @Nullable GitFlowConfig filter, @NotNull RefSets settings) {
        this.repository = repository;
        this.headRef = headRef;
        this.upstreamRef = upstreamRef;
        this.remoteHeadRef = remoteHeadRef;
        this.refs = refs;
        this.snapshot = snapshot;
        this.nodes = nodes;
        this.showHidden = showHidden;
        this.options = options;
        this.graphSource = graphSource;
        this.filter = filter;
        this.settings = settings;
        // Each context gets its own empty ReflogCollector, which getReflogs exposes.
        this.selection = new ReflogCollector();
        this.view = view;
        // Seeded with a fresh CommitSelection, an empty set, LogFilter.DEFAULT and the caller's
        // mode, ordering and matcher, so getSelection is non-null from construction on.
        this.graphData = new LogSelection(CommitSelection.create(), Collections.emptySet(), null, LogFilter.DEFAULT, mode, ordered, matcher, 0, Long.MAX_VALUE, 0);
    }

    @Override
    @NotNull
    public Range getRepository() {
        return this.repository;
    }

    @Override
    @Nullable
    public CommitId getHeadRef() {
        return this.remoteHeadRef;
    }

    @Override
    @NotNull
    public List getCommits() {
        // A read-only view over the list given to the constructor, so later changes to that list
        // show through; a null list throws NullPointerException here.
        return Collections.unmodifiableList(this.nodes);
    }

    @Override
    @NotNull
    public StashLookup getBranchModel() {
        return this.graphSource;
    }

    @Override
    @NotNull
    public CommitGraph2 getRefStore() {
        return this.refs;
    }

    @Override
    @Nullable
    public CommitId getMainRef() {
        return this.headRef;
    }

    @Override
    @Nullable
    public CommitId getOriginRef() {
        return this.upstreamRef;
    }

    @Override
    @Nullable
    public BranchName getCurrentBranch() {
        return this.snapshot.getCurrentRef();
    }

    @Override
    @NotNull
    public Map getNodeMap() {
        // Copied into a new HashMap on each call, so callers may change the result without
        // touching the snapshot's own map.
        return new HashMap<BranchName, CommitId>(this.snapshot.getCommitByRef());
    }

    @Override
    @NotNull
    public UpstreamMap getRepoState() {
        return this.snapshot.getRefMapping();
    }

    @Override
    @NotNull
    public ReflogCollector getReflogs() {
        return this.selection;
    }

    @Override
    @Nullable
    public GitFlowConfig getSorting() {
        return this.filter;
    }

    /**
     * The getters of the non-final fields lock on this instance, so code that assigns those fields
     * under the same lock makes the new values visible to these readers.
     */
    @Override
    @NotNull
    public synchronized GitFlowContext getLayout() {
        return this.view;
    }

    @Override
    public boolean hasTrackedRef() {
        return this.graphData.getSpec() != null;
    }

    @Override
    public synchronized int getCount() {
        return this.state.getNodeCount();
    }

    @Override
    @NotNull
    public synchronized LogGraph getState() {
        return this.state;
    }

    @Override
    @Nullable
    public synchronized LogData getNodeFilter() {
        return this.tracker;
    }

    @Override
    @Nullable
    public synchronized BranchTrackingState getWorkingState() {
        return this.refTracker;
    }

    @Override
    @NotNull
    public synchronized LogSelection getSelection() {
        return this.graphData;
    }
}
