package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A local branch that tracks an upstream branch (`branch.<name>.merge`). */
public final class TrackingRefEntry extends RefEntry3 {
    private final BranchName target;

    public TrackingRefEntry(@NotNull BranchName branch, @Nullable CommitId commitId, @Nullable RefInfo fetchRefInfo, @Nullable RefInfo pushRefInfo, @NotNull BranchName target) {
        super(branch, commitId, fetchRefInfo, pushRefInfo);
        this.target = target;
    }

    /** The upstream branch. */
    @NotNull
    public BranchName getTarget() {
        return target;
    }
}
