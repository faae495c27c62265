package norterex;

import org.jetbrains.annotations.NotNull;

/** Short forms of long identifiers. */
final class Abbreviations {
    private static final int HASH_LENGTH = 7;

    private Abbreviations() {
    }

    /** The first characters of a commit hash, as `git log --abbrev-commit` shows them. */
    @NotNull
    static String abbreviate(@NotNull String hash) {
        return hash.length() > HASH_LENGTH ? hash.substring(0, HASH_LENGTH) : hash;
    }
}
