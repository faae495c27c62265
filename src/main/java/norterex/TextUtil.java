package norterex;

import org.jetbrains.annotations.NotNull;

/** Helpers for lines of text. */
public final class TextUtil {
    private TextUtil() {
    }

    /** Whether the line (with or without its line separator) holds only white space. */
    public static boolean isBlankLine(@NotNull String line) {
        return line.isBlank();
    }
}
