/*
 * Lets a bare commit id stand where a branch is expected, named by its hash. Equality, the hash
 * code and toString all depend only on that id, so two instances built from the same commit are
 * equal branches with the same name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A commit given where a branch is accepted (a detached revision). */
public final class CommitBranch implements Branch {
    @NotNull
    private final CommitId commitId;

    public CommitBranch(@NotNull CommitId commitId) {
        this.commitId = commitId;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    @NotNull
    public String getName() {
        return commitId.getHash();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommitBranch && commitId.equals(((CommitBranch)o).commitId);
    }

    @Override
    public int hashCode() {
        return commitId.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
