/*
 * Builds lookup tables for each branch in one pass over the view's ref names, and the getters then
 * only read them. A local branch gets ahead/behind counts from its ref entry when its upstream
 * resolves in the view. A ref with a Git-Flow label has that label recorded. When the label gives
 * it a base ref and both refs resolve, it also gets a resolution that says whether the base's
 * history reaches the branch tip. The ref filters are passed straight through from the given
 * RefSets.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the Branches view shows besides the refs, read once from the commit net: ahead/behind counts, Git-Flow roles and resolutions. */
public final class BranchInput {
    @NotNull
    private final CommitGraph2 graph;
    @NotNull
    private final RefSets refSets;
    private final Map<BranchName, AheadBehind> aheadBehind = new HashMap<>();
    private final Map<BranchName, GitFlowLabel> labels = new HashMap<>();
    private final Map<BranchName, BranchResolution> resolutions = new HashMap<>();

    private BranchInput(@NotNull CommitGraph2 graph, @NotNull RefSets refSets) {
        this.graph = graph;
        this.refSets = refSets;
    }

    @NotNull
    public static BranchInput create(@NotNull CommitNetView view, @Nullable GitFlowConfig gitFlow, @NotNull RefSets refSets) {
        BranchInput input = new BranchInput(view.getStore(), refSets);
        for (BranchName ref : (Set<BranchName>)view.getRefNames()) {
            if (ref.isLocal()) {
                RefEntry2 entry = view.getRefEntry(ref);
                // The upstream must still resolve in the view, so a branch whose upstream ref is
                // gone gets no counts and getAheadBehind returns null for it.
                if (entry != null && entry.getUpstream() != null && view.getRefTarget(entry.getUpstream()) != null) {
                    input.aheadBehind.put(ref, new AheadBehind(entry.getAhead(), entry.getBehind()));
                }
            }
            GitFlowLabel label = GitFlowLabel.of(ref, gitFlow);
            if (label == null) {
                continue;
            }
            input.labels.put(ref, label);
            // Features are checked against the develop ref, and releases and hotfixes against the
            // master ref; other labels get no base and so no resolution.
            BranchName base = label == GitFlowLabel.FEATURE ? gitFlow.getDevelopRef()
                              : label == GitFlowLabel.RELEASE || label == GitFlowLabel.HOTFIX ? gitFlow.getMasterRef() : null;
            CommitId baseCommit = base != null ? view.getRefTarget(base) : null;
            CommitId commit = view.getRefTarget(ref);
            if (baseCommit != null && commit != null) {
                // The branch tip is passed as the candidate ancestor and the walk starts at the
                // base, so true means the base already contains the branch.
                input.resolutions.put(ref, new BranchResolution(base, isAncestor(view, commit, baseCommit)));
            }
        }
        return input;
    }

    /**
     * Breadth-first walk over parents from commit; it returns true as soon as ancestor is
     * dequeued, including when the two ids are equal.
     */
    private static boolean isAncestor(@NotNull CommitNetView view, @NotNull CommitId ancestor, @NotNull CommitId commit) {
        Set<CommitId> seen = new HashSet<>();
        Deque<CommitId> queue = new ArrayDeque<>();
        queue.add(commit);
        while (!queue.isEmpty()) {
            CommitId id = queue.poll();
            if (id.equals(ancestor)) {
                return true;
            }
            // The seen set keeps shared history from being expanded twice, and an id the view has
            // no commit for ends that path.
            Commit2 node = seen.add(id) ? view.getCommit(id) : null;
            if (node != null) {
                view.forEachParent(node, parent -> queue.add(parent));
            }
        }
        return false;
    }

    @NotNull
    public CommitGraph2 getGraph() {
        return graph;
    }

    /** How far the local branch is ahead of and behind its upstream; null when it tracks none. */
    @Nullable
    public AheadBehind getAheadBehind(@NotNull BranchName branch) {
        return aheadBehind.get(branch);
    }

    @Nullable
    public GitFlowLabel getLabel(@NotNull BranchName branch) {
        return labels.get(branch);
    }

    @NotNull
    public BranchResolution getResolution(@NotNull BranchName branch) {
        // A ref without a computed resolution gets the shared EMPTY value, never null.
        return resolutions.getOrDefault(branch, BranchResolution.EMPTY);
    }

    /** The local branches the view is filtered to (empty: all). */
    @NotNull
    public List getLocalInfo() {
        return refSets.getLocalBranches();
    }

    /** The remote branches the view is filtered to (empty: all). */
    @NotNull
    public List getRemoteInfo() {
        return refSets.getRemoteBranches();
    }
}
