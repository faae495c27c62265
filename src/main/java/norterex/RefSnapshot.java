/*
 * Snapshot of a repository's refs. capture reads the head, the current branch and each visible
 * branch from a CommitGraph2. For each branch it records the commit in a new CommitGraph and in a
 * map, stores the branch's tip when it has one, and links the branch to its target ref in an
 * UpstreamMap built around the current branch. Hidden branches are always skipped, meta refs are
 * skipped unless showMeta is set, and non-local branches are skipped when localOnly is set. empty
 * builds a placeholder with no head and no refs, which isValid reports as false.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefSnapshot {
    private final CommitId head;
    private final BranchName currentRef;
    private final CommitGraph graph;
    private final Map commitByRef;
    private final Map tipByRef;
    private final UpstreamMap refMapping;
    @NotNull
    private final RepoRefs filter;

    public static RefSnapshot capture(CommitGraph2 source, boolean showMeta, boolean localOnly) {
        CommitId head = source.getHeadId();
        BranchName currentRef = source.getCurrentRef();
        CommitGraph graph = CommitGraph.create();
        Map commitByRef = new HashMap<>();
        Map tipByRef = new HashMap<>();
        // With no current branch, the mapping is built around BranchName.NONE, the same value
        // empty uses.
        UpstreamMap refMapping = new UpstreamMap(currentRef != null ? currentRef : BranchName.NONE);
        for (BranchName ref : (Set<BranchName>) source.getBranches()) {
            // Example: with showMeta false and localOnly true, a local meta ref and a remote
            // branch are both skipped, while an ordinary local branch is kept.
            if (ref.isHidden() || BranchName.isMetaRef(ref) && !showMeta || localOnly && !ref.isLocal()) {
                continue;
            }
            // Every kept branch must resolve to a commit id, and the id is passed through
            // Check.notNull before it is stored.
            CommitId commitId = (CommitId)Check.notNull(source.getCommitId((Branch) ref));
            graph.add(commitId, ref);
            commitByRef.put(ref, commitId);
            RefTip tip = source.getRefTip(ref);
            if (tip != null) {
                tipByRef.put(ref, tip);
            }
            RefEntry entry = source.getRefEntry(ref);
            // A branch without a ref entry keeps its commit and tip but gets no upstream link.
            if (entry == null) {
                continue;
            }
            BranchName target = entry.getTargetRef();
            if (target != null) {
                refMapping.link(ref, target);
            }
        }
        // Repo refs are taken from the source as a whole and are not narrowed by the loop's rules.
        return new RefSnapshot(head, currentRef, graph, commitByRef, tipByRef, refMapping, source.getRepoRefs());
    }

    public static RefSnapshot empty() {
        return new RefSnapshot(null, null, CommitGraph.create(), new HashMap<>(), new HashMap<>(), new UpstreamMap(BranchName.NONE), RepoRefs.empty());
    }

    private RefSnapshot(@Nullable CommitId head, @Nullable BranchName currentRef, @NotNull CommitGraph graph, @NotNull Map commitByRef, @NotNull Map tipByRef, @NotNull UpstreamMap refMapping, @NotNull RepoRefs filter) {
        this.head = head;
        this.currentRef = currentRef;
        this.graph = graph;
        this.commitByRef = commitByRef;
        this.tipByRef = tipByRef;
        this.refMapping = refMapping;
        this.filter = filter;
    }

    /** Whether the snapshot holds refs read from a repository, not the {@link #empty()} placeholder. */
    public boolean isValid() {
        return head != null || !commitByRef.isEmpty();
    }

    @Nullable
    public CommitId getHead() {
        return this.head;
    }

    @Nullable
    public BranchName getCurrentRef() {
        return this.currentRef;
    }

    @NotNull
    public CommitGraph getGraph() {
        return this.graph;
    }

    @NotNull
    public Map getCommitByRef() {
        // This returns the internal HashMap itself, so changes a caller makes also appear in the
        // snapshot.
        return this.commitByRef;
    }

    @NotNull
    public Map getTipByRef() {
        return this.tipByRef;
    }

    @NotNull
    public UpstreamMap getRefMapping() {
        return this.refMapping;
    }

    @NotNull
    public RepoRefs getFilter() {
        return this.filter;
    }
}
