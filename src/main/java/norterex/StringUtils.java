package norterex;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(@Nullable String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(@Nullable String s) {
        return s == null || s.trim().isEmpty();
    }

    @NotNull
    public static String nullToEmpty(@Nullable String s) {
        return s != null ? s : "";
    }

    @Nullable
    public static String emptyToNull(@Nullable String s) {
        return isEmpty(s) ? null : s;
    }

    /** The text without leading and trailing whitespace, null if nothing is left. */
    @Nullable
    public static String trimToNull(@Nullable String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    /**
     * Splits at any of the delimiter characters; empty parts are kept only if asked for.
     */
    @NotNull
    public static List<String> split(@NotNull String s, @NotNull String delimiters, boolean keepEmpty) {
        final List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || delimiters.indexOf(s.charAt(i)) >= 0) {
                if (keepEmpty || i > start) {
                    parts.add(s.substring(start, i));
                }
                start = i + 1;
            }
        }
        return parts;
    }

    @NotNull
    public static List<String> split(@NotNull String s, @NotNull String delimiters) {
        return split(s, delimiters, false);
    }

    /** the lines of a text (\n, \r\n or \r); empty lines only if asked for */
    @NotNull
    public static List<String> split(@NotNull String text, boolean keepEmpty) {
        return split(text.replace("\r\n", "\n"), "\n\r", keepEmpty);
    }

    @Nullable
    public static Charset charsetOf(@Nullable String name) {
        if (name == null) {
            return null;
        }
        try {
            return Charset.forName(name);
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            return null;
        }
    }

    /** trimmed, with each run of white space turned into one blank */
    @NotNull
    public static String normalize(@NotNull String s) {
        return s.trim().replaceAll("\\s+", " ");
    }

    /** true for an empty line or one of white space only */
    public static boolean isBlankLine(@NotNull String line) {
        return line.trim().isEmpty();
    }

    /** backslashes, line breaks and tabs written as escape sequences (\\, \n, \r, \t), so the text stays on one line */
    @NotNull
    public static String escape(@NotNull String text) {
        return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    // at most maxLength characters; a cut string ends with the suffix (within maxLength)
    @NotNull
    public static String truncate(@NotNull String s, int maxLength, @NotNull String suffix) {
        return s.length() <= maxLength ? s : s.substring(0, Math.max(0, maxLength - suffix.length())) + suffix;
    }

    // URL-encoded (UTF-8) for a query parameter
    @NotNull
    public static String encode(@NotNull String s) {
        return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Whether every character of the text is one of the allowed ones. */
    public static boolean containsOnly(@NotNull String s, @NotNull String allowed) {
        for (int i = 0; i < s.length(); i++) {
            if (allowed.indexOf(s.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }
}
