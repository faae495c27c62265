/*
 * Holds one JGit ObjectId as a Branch, built from a CommitId's hex hash or from any JGit id, and
 * reports it back as an ObjectId, a new CommitId or its hex name. Equality and hashing go by the
 * id alone, so two refs to the same commit are equal.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/** A commit given by its id where a revision is expected. */
public final class CommitRef implements Branch {

    private final ObjectId objectId;

    public CommitRef(@NotNull CommitId commitId) {
        this(ObjectId.fromString(commitId.getHash()));
    }

    private CommitRef(@NotNull ObjectId objectId) {
        this.objectId = objectId;
    }

    @NotNull
    public static CommitRef of(@NotNull AnyObjectId id) {
        // toObjectId gives an immutable ObjectId for any id kind, including mutable ones.
        return new CommitRef(id.toObjectId());
    }

    @NotNull
    public static ObjectId toObjectId(@NotNull CommitRef ref) {
        return ref.objectId;
    }

    @NotNull
    public ObjectId getObjectId() {
        return objectId;
    }

    @NotNull
    public CommitId getCommitId() {
        return new CommitId(objectId.name());
    }

    @Override
    @NotNull
    public String getName() {
        return objectId.name();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommitRef && objectId.equals(((CommitRef) o).objectId);
    }

    @Override
    public int hashCode() {
        return objectId.hashCode();
    }

    @Override
    public String toString() {
        return objectId.name();
    }
}
