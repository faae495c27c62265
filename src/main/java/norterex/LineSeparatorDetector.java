package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Line separators in text: keeps them out of log lines. */
public final class LineSeparatorDetector {
    private LineSeparatorDetector() {
    }

    /**
     * The text with its line separators made visible (escaped as \r and \n) or, without {@code escape}, replaced by
     * spaces, so that text from outside can't forge log lines.
     */
    @NotNull
    public static String mask(@Nullable String text, boolean escape) {
        if (text == null) {
            return "null";
        }
        return escape ? text.replace("\r", "\\r").replace("\n", "\\n") : text.replace('\r', ' ').replace('\n', ' ');
    }
}
