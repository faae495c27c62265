/*
 * Holds a repository's full name, optional clone URL and privacy flag. Its identity is the full
 * name alone, compared without regard to case, and that name also serves as its display name and
 * string form.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A repository on Bitbucket, named "owner/slug", with its HTTPS clone URL when the API gave one. */
public final class BitbucketRepository implements HostedRepository {
    private final String fullName;
    private final String cloneUrl;
    private final boolean isPrivate;

    public BitbucketRepository(@NotNull String fullName, @Nullable String cloneUrl, boolean isPrivate) {
        this.fullName = fullName;
        this.cloneUrl = cloneUrl;
        this.isPrivate = isPrivate;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return fullName;
    }

    @Nullable
    public String getCloneUrl() {
        return cloneUrl;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    @Override
    public boolean equals(Object o) {
        // Clone URL and privacy play no part, so "Team/Repo" and "team/repo" are equal.
        return o instanceof BitbucketRepository && fullName.equalsIgnoreCase(((BitbucketRepository) o).fullName);
    }

    @Override
    public int hashCode() {
        // Hashing the lower-cased name keeps names that are equal apart from case on the same
        // hash, as equals requires.
        return fullName.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return fullName;
    }
}
