package norterex;

import org.jetbrains.annotations.NotNull;

/** The other end of a tracking relation shown with a branch: a local branch's upstream, or the local branch tracking a remote one. */
public final class BranchTrack {
    @NotNull
    private final BranchName branch;
    private final boolean upstream;

    public BranchTrack(@NotNull BranchName branch, boolean upstream) {
        this.branch = branch;
        this.upstream = upstream;
    }

    @NotNull
    public BranchName getBranch() {
        return branch;
    }

    /** True when {@link #getBranch()} is the tracked branch, false when it is the branch that tracks. */
    public boolean isUpstream() {
        return upstream;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BranchTrack && ((BranchTrack)o).branch.equals(branch) && ((BranchTrack)o).upstream == upstream;
    }

    @Override
    public int hashCode() {
        return branch.hashCode() * 2 + (upstream ? 1 : 0);
    }

    @Override
    public String toString() {
        return (upstream ? "tracks " : "tracked by ") + branch;
    }
}
