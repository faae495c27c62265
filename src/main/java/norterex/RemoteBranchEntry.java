package norterex;

import org.jetbrains.annotations.Nullable;

/** A branch shown at a Log row, possibly hidden by the branch filter. */
public final class RemoteBranchEntry {
    @Nullable
    private final BranchName branch;
    private final boolean hidden;

    public RemoteBranchEntry(@Nullable BranchName branch, boolean hidden) {
        this.branch = branch;
        this.hidden = hidden;
    }

    @Nullable
    public BranchName getBranch() {
        return branch;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String toString() {
        return String.valueOf(branch);
    }
}
