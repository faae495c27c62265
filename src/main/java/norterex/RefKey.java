/*
 * A value key pairing a ref name with an optional commit id. Two keys are equal only when both the
 * name and the commit match, two null commits counting as equal. The same ref read at different
 * commits therefore gives distinct keys.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A ref together with the commit it pointed at when it was read. */
public final class RefKey {
    @Nullable
    private final CommitId commitId;
    @NotNull
    private final BranchName branchName;

    public RefKey(@Nullable CommitId commitId, @NotNull BranchName branchName) {
        this.commitId = commitId;
        this.branchName = branchName;
    }

    @NotNull
    public BranchName getBranchName() {
        return branchName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RefKey)) {
            return false;
        }
        RefKey other = (RefKey)o;
        return Objects.equals(commitId, other.commitId) && branchName.equals(other.branchName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(commitId, branchName);
    }

    @Override
    public String toString() {
        // Prints name@null when the commit is unknown.
        return branchName + "@" + commitId;
    }
}
