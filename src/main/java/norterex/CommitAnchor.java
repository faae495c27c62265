/*
 * Wraps a commit id as a Log anchor named by the commit's hash, with a URI built from that hash;
 * anchors with equal ids are equal.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A single commit shown in the Log. */
public final class CommitAnchor implements LogAnchor {
    @NotNull
    private final CommitId commitId;

    /**
     * The only way to get an anchor, since the constructor is private.
     */
    @NotNull
    public static CommitAnchor of(@NotNull CommitId commitId) {
        return new CommitAnchor(commitId);
    }

    private CommitAnchor(@NotNull CommitId commitId) {
        this.commitId = commitId;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    public String getName() {
        return commitId.getHash();
    }

    @Override
    public String getUri() {
        return "commit://" + commitId.getHash();
    }

    @Override
    public String toString() {
        return getUri();
    }

    /**
     * Hashes the id alone, matching equals, so equal anchors collide in hash-based collections.
     */
    @Override
    public int hashCode() {
        return commitId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommitAnchor && commitId.equals(((CommitAnchor)o).commitId);
    }
}
