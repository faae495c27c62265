package norterex;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Whether a file has changes in the index (staged) and in the working tree (unstaged).
 */
public enum EntryFlag {
    STAGED,
    UNSTAGED;

    @NotNull
    public static Set setOf(@NotNull EntryFlag first, @NotNull EntryFlag... rest) {
        return EnumSet.of(first, rest);
    }
}
