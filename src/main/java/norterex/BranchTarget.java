package norterex;

import org.jetbrains.annotations.NotNull;

/** The branch a Log selection is made on (so that it stays selected when the branch moves). */
public final class BranchTarget {
    private final BranchName branch;

    BranchTarget(@NotNull BranchName branch) {
        this.branch = branch;
    }

    @NotNull
    public BranchName getBranch() {
        return branch;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BranchTarget && ((BranchTarget) o).branch.equals(branch);
    }

    @Override
    public int hashCode() {
        return branch.hashCode();
    }

    @Override
    public String toString() {
        return branch.getName();
    }
}
