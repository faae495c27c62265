package norterex;

import org.jetbrains.annotations.NotNull;

/** A branch (or HEAD) shown in the Log. */
public final class BranchAnchor implements LogAnchor {
    public static final BranchAnchor HEAD = new BranchAnchor(BranchName.HEAD);

    @NotNull
    private final BranchName branch;

    @NotNull
    public static BranchAnchor of(@NotNull BranchName branch) {
        return new BranchAnchor(branch);
    }

    public BranchAnchor(@NotNull BranchName branch) {
        this.branch = branch;
    }

    @NotNull
    public BranchName getBranch() {
        return branch;
    }

    @Override
    public String getName() {
        return branch.getName();
    }

    @Override
    public String getUri() {
        return "branch://" + branch.getName();
    }

    @Override
    public String toString() {
        return getUri();
    }

    @Override
    public int hashCode() {
        return branch.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BranchAnchor && branch.equals(((BranchAnchor)o).branch);
    }
}
