/*
 * Wraps one BranchName as a sidebar tree node; getName gives the short name without the
 * refs/heads/, refs/remotes/ or refs/tags/ prefix, and toString the full ref name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A branch or tag in the Branches sidebar. */
public final class BranchRefNode implements RefTreeNode {
    @NotNull
    private final BranchName branch;

    public BranchRefNode(@NotNull BranchName branch) {
        this.branch = branch;
    }

    @NotNull
    public BranchName getBranch() {
        return branch;
    }

    @Override
    @NotNull
    public String getName() {
        return branch.getName();
    }

    @Override
    public String toString() {
        return branch.toString();
    }
}
