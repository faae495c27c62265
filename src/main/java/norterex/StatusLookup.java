package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where the commits of a loaded commit net stand relative to the upstream of the current branch. */
public final class StatusLookup {
    private final CommitNetView view;
    @Nullable
    private final BranchName branch;
    @Nullable
    private final CommitId upstreamId;

    private StatusLookup(@NotNull CommitNetView view) {
        this.view = view;
        this.branch = view.getStore().getCurrentRef();
        RefEntry2 entry = branch != null ? view.getRefEntry(branch) : null;
        this.upstreamId = entry != null && entry.getUpstream() != null ? view.getRefTarget(entry.getUpstream()) : null;
    }

    @NotNull
    public static StatusLookup of(@NotNull CommitNetView view) {
        return new StatusLookup(view);
    }

    /**
     * AHEAD when the commit is on the current branch but not on its upstream (diverged when the upstream has commits the
     * commit lacks), SYNCED when on both, BEHIND when only on the upstream; null when on neither or HEAD is detached.
     */
    @Nullable
    public BranchStatus statusOf(@NotNull CommitId commitId) {
        CommitId local = branch != null ? view.getRefTarget(branch) : null;
        if (local == null) {
            return null;
        }
        boolean onBranch = ancestors(local).contains(commitId);
        boolean onUpstream = upstreamId != null && ancestors(upstreamId).contains(commitId);
        if (onBranch && !onUpstream) {
            return new BranchStatus(BranchState.AHEAD, upstreamId != null && !ancestors(commitId).contains(upstreamId), upstreamId != null);
        }
        return onUpstream ? new BranchStatus(onBranch ? BranchState.SYNCED : BranchState.BEHIND, false, true) : null;
    }

    @NotNull
    private Set<CommitId> ancestors(@NotNull CommitId tip) {
        Set<CommitId> seen = new HashSet<>();
        Deque<CommitId> todo = new ArrayDeque<>();
        todo.add(tip);
        while (!todo.isEmpty()) {
            CommitId id = todo.pop();
            Commit2 commit = view.getCommit(id);
            if (commit != null && seen.add(id)) {
                view.forEachParent(commit, parent -> todo.add(parent));
            }
        }
        return seen;
    }
}
