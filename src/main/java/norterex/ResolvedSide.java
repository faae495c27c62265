/*
 * Immutable value pairing a commit with a range. Equality and hashing use both fields, so it can
 * serve as a map key or set element, and toString gives "commit:range".
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/** A path at a commit. */
public final class ResolvedSide {
    @NotNull
    private final CommitId commitId;
    @NotNull
    private final Range range;

    public ResolvedSide(@NotNull CommitId commitId, @NotNull Range range) {
        this.commitId = commitId;
        this.range = range;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    public Range getRange() {
        return range;
    }

    @NotNull
    public Range getPath() {
        // Returns the same range that getRange returns.
        return range;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResolvedSide)) {
            return false;
        }
        ResolvedSide other = (ResolvedSide)o;
        // Two sides are equal only when both the commit and the range match, and hashCode uses the
        // same two fields so that equal sides hash alike.
        return commitId.equals(other.commitId) && range.equals(other.range);
    }

    @Override
    public int hashCode() {
        return Objects.hash(commitId, range);
    }

    @Override
    public String toString() {
        return commitId + ":" + range;
    }
}
