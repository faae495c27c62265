package norterex;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** State of an entry in the index compared with HEAD. */
public enum EntryType {
    ADDED('A'),
    REMOVED('D'),
    MODIFIED('M'),
    CONFLICTED('U'),
    FILE(' ');

    private final char code;

    EntryType(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }

    /** Whether the entry has a change staged in the index. */
    public static boolean isPresent(@Nullable EntryType type) {
        return type != null && type != FILE;
    }

    public static @NotNull Set setOf(@NotNull EntryType first, @NotNull EntryType... rest) {
        return EnumSet.of(first, rest);
    }
}
