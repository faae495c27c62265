package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Finds the tracking relation of a branch for the Branches view. */
public final class BranchTracks {
    private BranchTracks() {
    }

    /** A local branch's upstream; for a remote branch, the local branch that tracks it. */
    @Nullable
    public static BranchTrack forLocal(@NotNull BranchName branch, @NotNull HeadSource source) {
        if (!branch.isLocal()) {
            return forRemote(branch, source);
        }
        BranchName upstream = source.getUpstream(branch);
        return upstream != null ? new BranchTrack(upstream, true) : null;
    }

    /** The local branch that tracks the remote branch {@code branch}. */
    @Nullable
    public static BranchTrack forRemote(@NotNull BranchName branch, @NotNull HeadSource source) {
        BranchName local = source.findTrackingBranch(branch);
        return local != null ? new BranchTrack(local, false) : null;
    }
}
