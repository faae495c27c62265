package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the Log shows besides the graph rows: HEAD, the refs at the log's heads, the stashes and which refs pass the branch filter. */
public final class LogData {
    @NotNull
    private final GitFlowContext context;
    private final boolean workingTree;
    @Nullable
    private final BranchName currentRef;
    @NotNull
    private final Set<CommitId> heads;
    @NotNull
    private final Set refCommits;
    @Nullable
    private final GitFlowConfig gitFlow;
    @NotNull
    private final Map refsByHead;
    @NotNull
    private final Set<StashEntry> stashes;
    private final boolean detailed;
    @NotNull
    private final GraphFilter filter;

    public LogData(@NotNull GitFlowContext context, boolean workingTree, @Nullable BranchName currentRef, @NotNull Set<CommitId> heads, @NotNull Set refCommits,
                   @Nullable GitFlowConfig gitFlow, @NotNull Map refsByHead, @NotNull Set<StashEntry> stashes, boolean detailed, @NotNull GraphFilter filter) {
        this.context = context;
        this.workingTree = workingTree;
        this.currentRef = currentRef;
        this.heads = Collections.unmodifiableSet(heads);
        this.refCommits = Collections.unmodifiableSet(refCommits);
        this.gitFlow = gitFlow;
        this.refsByHead = Collections.unmodifiableMap(refsByHead);
        this.stashes = Collections.unmodifiableSet(stashes);
        this.detailed = detailed;
        this.filter = filter;
    }

    @NotNull
    public GitFlowContext getContext() {
        return context;
    }

    /** Whether the repository has a working tree (is not bare). */
    public boolean hasWorkingTree() {
        return workingTree;
    }

    @Nullable
    public BranchName getCurrentRef() {
        return currentRef;
    }

    @NotNull
    public Set<CommitId> getHeads() {
        return heads;
    }

    /** The commits the refs point at. */
    @NotNull
    public Set getRefCommits() {
        return refCommits;
    }

    @Nullable
    public GitFlowConfig getGitFlow() {
        return gitFlow;
    }

    /** The refs ({@link BranchName}) pointing at each head, by head. */
    @NotNull
    public Set getRefs(@NotNull CommitId head) {
        Set refs = (Set) refsByHead.get(head);
        return refs != null ? refs : Collections.emptySet();
    }

    @NotNull
    public Set<StashEntry> getStashes() {
        return stashes;
    }

    public boolean isDetailed() {
        return detailed;
    }

    @NotNull
    public GraphFilter getFilter() {
        return filter;
    }
}
