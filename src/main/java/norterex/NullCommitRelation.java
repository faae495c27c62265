/*
 * A CommitRelation that answers false to every query without consulting any repository and without
 * throwing AuthException. Callers therefore see any pair of branches as unrelated.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NullCommitRelation implements CommitRelation {
    @Override
    public boolean isAncestorOf(@NotNull BranchName commit, @NotNull BranchName ancestor) {
        return false;
    }

    @Override
    public boolean isDescendantOf(@NotNull BranchName commit, @NotNull BranchName ancestor) {
        return false;
    }

    @Override
    public boolean isEquivalent(@NotNull BranchName equivalent, @NotNull BranchName equivalent2) {
        return false;
    }
}
