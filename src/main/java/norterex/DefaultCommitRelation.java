package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The relation known without looking into a repository: a ref is related only to itself (as git counts a commit
 * its own ancestor).
 */
final class DefaultCommitRelation implements CommitRelation {
    @Override
    public boolean isAncestorOf(@NotNull BranchName branch, @NotNull BranchName target) {
        return branch.equals(target);
    }

    @Override
    public boolean isDescendantOf(@NotNull BranchName branch, @NotNull BranchName mergeBase) {
        return branch.equals(mergeBase);
    }

    @Override
    public boolean isEquivalent(@NotNull BranchName branch, @NotNull BranchName upstream) {
        return branch.equals(upstream);
    }
}
