/*
 * Recognizes the three top-level names of the standard SVN layout by exact, case-sensitive
 * equality; prefixes and paths do not match.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** The standard SVN repository layout: `trunk`, `branches`, `tags`. */
final class StandardLayout {
    private StandardLayout() {
    }

    static boolean isTrunk(@NotNull String name) {
        return name.equals("trunk");
    }

    static boolean isBranches(@NotNull String name) {
        return name.equals("branches");
    }

    static boolean isTags(@NotNull String name) {
        return name.equals("tags");
    }
}
