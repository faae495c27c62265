/*
 * Answers ancestry and equivalence questions between two branches, and any of these queries may
 * throw AuthException. NEVER is a NullCommitRelation, which answers false to every query.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitRelation {
    CommitRelation NEVER = new NullCommitRelation();
    CommitRelation DEFAULT_RELATION = new DefaultCommitRelation();

    boolean isAncestorOf(@NotNull BranchName branch, @NotNull BranchName target) throws AuthException;

    boolean isDescendantOf(@NotNull BranchName branch, @NotNull BranchName mergeBase) throws AuthException;

    boolean isEquivalent(@NotNull BranchName branch, @NotNull BranchName upstream) throws AuthException;
}
