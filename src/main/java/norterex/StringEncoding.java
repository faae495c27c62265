/*
 * Groups static string codecs: UTF-8 form-style URL encoding with throwing and logging variants,
 * Base64 through JGit, and a reversible escape that keeps only ASCII letters and digits in names.
 */
package norterex;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import lombok.SneakyThrows;
import org.eclipse.jgit.util.Base64;
import org.jetbrains.annotations.NotNull;

public class StringEncoding {
    private final static String CHARSET = "UTF-8";

    @NotNull
    public static String urlEncode(@NotNull String name) throws EncodingException {
        try {
            String encoded = URLEncoder.encode(name, CHARSET);
            return encoded;
        }
        catch (UnsupportedEncodingException e) {
            throw new EncodingException(e);
        }
    }

    /**
     * On failure it logs to the core.assertions logger and returns the input unencoded rather than
     * throwing.
     */
    @NotNull
    public static String urlEncodeQuietly(@NotNull String name) {
        try {
            return urlEncode(name);
        }
        catch (EncodingException e) {
            LoggerFactory.getLogger("core.assertions").error(e.getMessage(), e);
            return name;
        }
    }

    @NotNull
    public static String urlDecode(@NotNull String name) throws EncodingException {
        try {
            String text = URLDecoder.decode(name, CHARSET);
            return text;
        }
        catch (UnsupportedEncodingException e) {
            throw new EncodingException(e);
        }
    }

    /**
     * Same fallback as urlEncodeQuietly: it logs, then hands back the input unchanged.
     */
    @NotNull
    public static String urlDecodeQuietly(@NotNull String name) {
        try {
            String text = URLDecoder.decode(name, CHARSET);
            return text;
        }
        catch (UnsupportedEncodingException e) {
            LoggerFactory.getLogger("core.assertions").error(e.getMessage(), e);
            return name;
        }
    }

    @NotNull
    public static String base64Encode(@NotNull byte[] bytes) {
        String encoded = Base64.encodeBytes(bytes);
        return encoded;
    }

    @NotNull
    @SneakyThrows
    public static byte[] base64Decode(@NotNull String s) {
        // Empty input returns an empty array without reaching the decoder. Any decoder exception,
        // checked or not, is wrapped in EncodingException and rethrown through @SneakyThrows.
        if (s.length() == 0) {
            return new byte[0];
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(s);
        }
        catch (Exception e) {
            throw new EncodingException(e);
        }
        return bytes;
    }

    @NotNull
    public static String escapeName(@NotNull String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); ++i) {
            char ch = s.charAt(i);
            if (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9') {
                sb.append(ch);
            }
            else {
                // Every other char becomes '_' plus four lowercase hex digits of its UTF-16 code
                // unit, including '_' itself. For example, '.' gives _002e and '_' gives _005f, so
                // the output splits back without ambiguity.
                sb.append("_");
                String hex = Integer.toHexString(ch);
                while (hex.length() < 4) hex = "0" + hex;
                sb.append(hex);
            }
        }
        String escaped = sb.toString();
        return escaped;
    }

    @NotNull
    @SneakyThrows
    public static String unescapeName(@NotNull String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); ++i) {
            char ch = s.charAt(i);
            if (ch == '_') {
                // Four characters must follow the underscore: at i = length - 4 only three remain,
                // so the name is rejected. Non-hex digits fail in Integer.parseInt instead.
                if (i >= s.length() - 4) {
                    throw new EncodingException(s);
                }
                int c = Integer.parseInt("" + s.charAt(i + 1) + s.charAt(i + 2) + s.charAt(i + 3) + s.charAt(i + 4), 16);
                sb.append((char) c);
                // Skips the four hex digits just consumed, and the loop's ++i then moves past the
                // escape.
                i += 4;
            }
            else {
                sb.append(ch);
            }
        }
        String unescaped = sb.toString();
        return unescaped;
    }
}
