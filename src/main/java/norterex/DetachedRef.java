/*
 * Wraps a CommitId. Both getHash and toString return the revision's hash, so the string form of a
 * detached HEAD is the bare hash.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** The commit a detached HEAD points to. */
public final class DetachedRef {
    private final CommitId revision;

    public DetachedRef(@NotNull CommitId revision) {
        this.revision = revision;
    }

    @NotNull
    public CommitId getRevision() {
        return revision;
    }

    @NotNull
    public String getHash() {
        return revision.getHash();
    }

    @Override
    public String toString() {
        return revision.getHash();
    }
}
