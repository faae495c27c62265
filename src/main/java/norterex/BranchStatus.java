package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a commit stands relative to the upstream of its branch: ahead, behind, ...; diverged when both.
 */
public final class BranchStatus {

    @NotNull
    private final BranchState state;
    private final boolean diverged;
    private final boolean tracking;

    public BranchStatus(@NotNull BranchState state, boolean diverged, boolean tracking) {
        this.state = state;
        this.diverged = diverged;
        this.tracking = tracking;
    }

    @NotNull
    public BranchState getState() {
        return state;
    }

    public boolean isDiverged() {
        return diverged;
    }

    /** Whether the branch has an upstream at all. */
    public boolean isTracking() {
        return tracking;
    }
}
