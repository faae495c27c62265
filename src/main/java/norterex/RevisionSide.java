/*
 * Represents the commit side of a change as a value identified only by its commit ID.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** The side of a change that is a commit. */
public final class RevisionSide extends Side2 {
    private final @NotNull CommitId commitId;

    public RevisionSide(@NotNull CommitId commitId) {
        this.commitId = commitId;
    }

    public @NotNull CommitId getCommitId() {
        return commitId;
    }

    @Override
    public boolean equals(Object obj) {
        // Two sides are equal exactly when their commit IDs are equal, and hashCode uses the same
        // ID so hash-based collections stay consistent.
        return obj instanceof RevisionSide && commitId.equals(((RevisionSide)obj).commitId);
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
