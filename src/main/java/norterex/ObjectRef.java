/*
 * Immutable pairing of a commit with the name it is shown under. equals and hashCode use both
 * fields, so the same commit under two names gives two distinct keys, and toString prints the
 * name, a space, then the commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A commit together with the short name it is shown under (for a stash: its message). */
public final class ObjectRef {
    private final @NotNull CommitId commitId;
    private final @NotNull String shortName;

    public ObjectRef(@NotNull CommitId commitId, @NotNull String shortName) {
        this.commitId = commitId;
        this.shortName = shortName;
    }

    public @NotNull CommitId getCommitId() {
        return commitId;
    }

    public @NotNull String getShortName() {
        return shortName;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ObjectRef && commitId.equals(((ObjectRef)obj).commitId) && shortName.equals(((ObjectRef)obj).shortName);
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with the usual factor 31, matching equals, which compares both
        // fields.
        return commitId.hashCode() * 31 + shortName.hashCode();
    }

    @Override
    public String toString() {
        return shortName + " " + commitId;
    }
}
