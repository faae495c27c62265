/*
 * Shortens commit hashes to a fixed prefix for labels. Every public method ends in formatHash, so
 * all of them return the same text for the same commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Short labels for commits in messages and titles: the abbreviated hash.
 */
public final class RevisionLabels {

    /**
     * Number of leading hash characters kept in a label.
     */
    private static final int SHORT_HASH_LENGTH = 7;

    private RevisionLabels() {
    }

    @NotNull
    public static String formatHash(@NotNull String hash) {
        // A hash of 7 characters or fewer is returned unchanged; a longer one is cut to its first
        // 7.
        return hash.length() > SHORT_HASH_LENGTH ? hash.substring(0, SHORT_HASH_LENGTH) : hash;
    }

    @NotNull
    public static String format(@NotNull CommitId commitId) {
        return formatHash(commitId.getHash());
    }

    @NotNull
    public static String of(@NotNull CommitId commitId) {
        // Same result as format; it is kept as another name.
        return format(commitId);
    }

    @NotNull
    public static String getLabel(@NotNull CommitId commitId) {
        return format(commitId);
    }

    @NotNull
    public static String getShortLabel(@NotNull CommitId commitId) {
        return format(commitId);
    }
}
