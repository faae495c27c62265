package norterex;

import org.jetbrains.annotations.NotNull;

/** The ref a selected revision is shown under, and whether it is checked out or is the detached HEAD. */
public final class RevisionRef {
    private final BranchName branch;
    private final boolean checkedOut;
    private final boolean detached;

    public RevisionRef(@NotNull BranchName branch, boolean checkedOut, boolean detached) {
        this.branch = branch;
        this.checkedOut = checkedOut;
        this.detached = detached;
    }

    @NotNull
    public BranchName getBranch() {
        return branch;
    }

    public boolean isCheckedOut() {
        return checkedOut;
    }

    public boolean isDetached() {
        return detached;
    }

    public boolean isRemote() {
        return branch.isRemote();
    }
}
