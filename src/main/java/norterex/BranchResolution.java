package norterex;

import org.jetbrains.annotations.Nullable;

/** Whether a Git-Flow branch is integrated into the branch it is finished into (develop for features, master for hotfixes and releases). */
public final class BranchResolution {
    public static final BranchResolution EMPTY = new BranchResolution(null, false);

    @Nullable
    private final BranchName base;
    private final boolean merged;

    public BranchResolution(@Nullable BranchName base, boolean merged) {
        this.base = base;
        this.merged = merged;
    }

    /** The branch it is finished into, null when there is none. */
    @Nullable
    public BranchName getBase() {
        return base;
    }

    /** Whether its commit is reachable from {@link #getBase()}. */
    public boolean isMerged() {
        return merged;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BranchResolution && ((BranchResolution)o).merged == merged
               && java.util.Objects.equals(((BranchResolution)o).base, base);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(base) * 2 + (merged ? 1 : 0);
    }
}
