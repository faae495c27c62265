/*
 * Wraps a commit hash as a value type. Equality and hash code follow the exact string, so an
 * abbreviated hash and the full one, or hashes in different case, are unequal; getSha returns the
 * same string as getHash.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CommitId {

    private final String hash;

    public CommitId(@NotNull String hash) {
        this.hash = hash;
    }

    @NotNull
    public String getHash() {
        return hash;
    }

    @NotNull
    public String getSha() {
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommitId && hash.equals(((CommitId) o).hash);
    }

    @Override
    public int hashCode() {
        return hash.hashCode();
    }

    @Override
    public String toString() {
        return hash;
    }
}
