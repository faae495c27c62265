/*
 * Value wrapper for the commit a push sets the remote branch to. Equality, hash and text all
 * delegate to the commit id, so two instances with the same id are interchangeable as map keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A commit to push (the remote branch is set to it). */
public final class PushCommit {
    private final CommitId commitId;

    public PushCommit(@NotNull CommitId commitId) {
        this.commitId = commitId;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PushCommit && ((PushCommit) o).commitId.equals(commitId);
    }

    @Override
    public int hashCode() {
        return commitId.hashCode();
    }

    @Override
    public String toString() {
        return commitId.toString();
    }
}
