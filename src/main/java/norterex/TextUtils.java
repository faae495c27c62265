package norterex;

import java.text.Normalizer;

import org.jetbrains.annotations.NotNull;

/** Small text helpers. */
public final class TextUtils {
    private TextUtils() {
    }

    /** The text filled up to {@code length} characters with {@code fill}. */
    public static @NotNull String pad(@NotNull String text, int length, char fill) {
        StringBuilder result = new StringBuilder(text);
        while (result.length() < length) {
            result.append(fill);
        }
        return result.toString();
    }

    /** The text cut to at most {@code maxLength} characters, ending with "..." if it was cut. */
    public static @NotNull String truncate(@NotNull String text, int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        return maxLength <= 3 ? text.substring(0, maxLength) : text.substring(0, maxLength - 3) + "...";
    }

    /** The text in Unicode normalization form C (macOS file names come decomposed). */
    public static @NotNull String normalize(@NotNull String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }
}
