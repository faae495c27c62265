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

    /** {@code s} without the characters of {@code chars} at its start (if {@code leading}) and at its end (if {@code trailing}). */
    @NotNull
    public static String trim(@NotNull String s, @NotNull String chars, boolean leading, boolean trailing) {
        int start = 0;
        int end = s.length();
        while (leading && start < end && chars.indexOf(s.charAt(start)) >= 0) {
            start++;
        }
        while (trailing && end > start && chars.indexOf(s.charAt(end - 1)) >= 0) {
            end--;
        }
        return s.substring(start, end);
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

    /** The bytes as text (UTF-8), e.g. the output of a Base64 encoder. */
    @NotNull
    public static String asString(@NotNull byte[] bytes) {
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Undoes the light obfuscation of built-in secrets: each character is XOR-ed with its position modulo 8. */
    @NotNull
    public static String decode(@NotNull String obfuscated) {
        final StringBuilder sb = new StringBuilder(obfuscated.length());
        for (int i = 0; i < obfuscated.length(); i++) {
            sb.append((char) (obfuscated.charAt(i) ^ (i & 7)));
        }
        return sb.toString();
    }

    /** Appends the bytes of the stream as lower-case hex digits (e.g. an object id). */
    public static void appendTo(@NotNull java.io.InputStream in, @NotNull StringBuilder builder) throws java.io.IOException {
        int b;
        while ((b = in.read()) >= 0) {
            builder.append(Character.forDigit(b >> 4 & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
    }

    /** Appends the items to {@code builder}, each as {@code toText} gives it, separated by ", ". */
    public static <T> void join(@NotNull Iterable<T> items, @NotNull StringBuilder builder, @NotNull java.util.function.Function<? super T, String> toText) {
        String separator = "";
        for (T item : items) {
            builder.append(separator).append(toText.apply(item));
            separator = ", ";
        }
    }
}
