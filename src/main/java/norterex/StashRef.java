/*
 * A log anchor for one stash entry, built from the entry's commit id and its ref's short name. The
 * URI combines the hash with that name. The display name is a short quoted label. Equality and
 * hashing use the commit id alone.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class StashRef implements LogAnchor {

    public static StashRef of(@NotNull StashEntry stash) {
        return new StashRef(stash.getCommitId(), stash.getRef().getShortName());
    }

    private final CommitId repository;
    private final String stashMessage;
    private final String key;

    private StashRef(@NotNull CommitId repository, @NotNull String stashMessage) {
        this.repository = repository;
        this.stashMessage = stashMessage;
        // The label is computed once at construction, so getName always returns the same string.
        key = quoteLabel(stashMessage);
    }

    @Override
    public String getName() {
        return key;
    }

    @Override
    public String getUri() {
        return "stash://" + repository.getHash() + ":" + stashMessage;
    }

    @Override
    public String toString() {
        return getUri();
    }

    /**
     * Only the commit id is hashed, which matches equals. Two refs with the same commit but
     * different names are therefore equal.
     */
    public int hashCode() {
        return repository.hashCode();
    }

    public boolean equals(final Object obj) {
        if (obj != null && obj.getClass() == getClass()) {
            final StashRef otherStash = (StashRef)obj;
            return Objects.equals(repository, otherStash.repository);
        }
        return false;
    }

    /**
     * Takes the text after the first ": ", or the whole text if there is none, truncates it with
     * TextUtils.truncate at 20, and wraps it in double quotes. Example: "On main: fix" yields
     * "fix" in quotes.
     */
    private String quoteLabel(@NotNull String message) {
        final int i = message.indexOf(": ");
        if (i < 0) {
            return "\"" + TextUtils.truncate(message, 20) + "\"";
        }
        return "\"" + TextUtils.truncate(message.substring(i + 2), 20) + "\"";
    }

}
