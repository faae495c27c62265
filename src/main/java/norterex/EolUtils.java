/*
 * Helpers for line splitting and for an attribute value that packs an eol style and a MIME type
 * into one string. buildAttributeValue writes two encoded parts joined by '#', with a missing part
 * written as "unset". getEolStyleName and getMimeName split at the first '#' and URL-decode their
 * side. translateEol adds an eol entry to a ConfigRules set, chosen by the text attribute and eol
 * style.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EolUtils {
    /**
     * Splits at CR, LF or CRLF, treating CRLF as one break, and decodes each line with
     * pathEncoding. An empty line between breaks becomes "", but nothing is added at the end of
     * the buffer. So "a\nb\n" gives [a, b], "a\n\nb" gives [a, "", b], and an empty buffer gives
     * an empty list.
     */
    public static List splitLines(byte[] buffer, PathEncoding pathEncoding) {
        List lines = new ArrayList();
        int start = 0;
        for (int index = 0; index <= buffer.length; index++) {
            if (index == buffer.length || buffer[index] == '\n' || buffer[index] == '\r') {
                int length = index - start;
                if (length > 0) {
                    byte[] encodedLine = new byte[length];
                    System.arraycopy(buffer, start, encodedLine, 0, length);
                    lines.add(pathEncoding.decode(encodedLine));
                } else {
                    if (index != buffer.length) {
                        lines.add("");
                    }
                }
                // Skips the LF of a CRLF pair so it doesn't count as a second, empty line; the
                // bounds check stops a trailing CR from reading past the buffer.
                if (index + 1 < buffer.length && buffer[index] == '\r' && buffer[index + 1] == '\n') {
                    index++;
                }
                start = index + 1;
            }
        }
        return lines;
    }

    /**
     * Removes one trailing CRLF or LF; a lone trailing CR is kept.
     */
    public static String stripLineEnding(String line) {
        if (line.endsWith("\r\n")) {
            return line.substring(0, line.length() - "\r\n".length());
        }
        if (line.endsWith("\n")) {
            return line.substring(0, line.length() - "\n".length());
        }
        return line;
    }

    /**
     * Returns null for binary input; otherwise it gives the same result as buildAttributeValue.
     */
    public static AttributeValue createAttributeValue(String path, String style, boolean isBinary) {
        if (isBinary) {
            return null;
        }
        return buildAttributeValue(path, style);
    }

    @Nullable
    public static String getEolStyleName(@NotNull AttributeValue value) {
        String stringValue = value.getValue();
        int index = stringValue.indexOf("#");
        if (index == -1) {
            return null;
        }
        String styleValue = stringValue.substring(0, index);
        if ("unset".equals(styleValue)) {
            return null;
        }
        return UrlEncoding.decode(styleValue);
    }

    @Nullable
    public static String getMimeName(@NotNull AttributeValue value) {
        String stringValue = value.getValue();
        int index = stringValue.indexOf("#");
        if (index == -1) {
            return null;
        }
        String mimeValue = stringValue.substring(index + 1);
        if ("unset".equals(mimeValue)) {
            return null;
        }
        return UrlEncoding.decode(mimeValue);
    }

    @NotNull
    public static AttributeValue buildAttributeValue(@Nullable String path, @Nullable String style) {
        if (path == null) {
            path = "unset";
        }
        if (style == null) {
            style = "unset";
        }
        AttributeValue value = AttributeValue.fromString(encodePath(path) + "#" + encodePath(style));
        return value;
    }

    /**
     * An UNSET text attribute leaves the rules unchanged. Otherwise CRLF adds a CRLF entry for the
     * rules' pattern, while LF and NATIVE both add an LF entry. Any other eol style, including CR,
     * UNSET and the combined ones, reaches Check.check(false, ...) and then InternalError.
     */
    public static ConfigRules translateEol(ConfigRules rules, TextAttribute textAttribute,
                                           EolStyle2 eolStyle) {
        if (textAttribute == TextAttribute.UNSET) {
            return rules;
        }
        switch (eolStyle) {
            case CRLF:
                return ConfigRules.addEntry(
                        new EolConfigEntry(rules.getPattern(), EolStyle.CRLF), rules);
            case LF:
            case NATIVE:
                return ConfigRules.addEntry(
                        new EolConfigEntry(rules.getPattern(), EolStyle.LF), rules);
        }
        Check.check(false, "Internal error: check the eol translation tables");
        throw new InternalError();
    }

    @NotNull
    private static String encodePath(@NotNull String path) {
        Iterable segments = PathMatcher.splitSegments(path);
        StringBuilder encoded = new StringBuilder();
        for (String segment : (Iterable<String>) segments) {
            encoded.append(UrlEncoding.urlEncode(segment));
            encoded.append('/');
        }
        if (encoded.length() > 0) {
            encoded.deleteCharAt(encoded.length() - 1);
        }
        String pathString = encoded.toString();
        pathString = pathString.replace("#", "%23");
        return pathString;
    }
}
