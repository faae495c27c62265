/*
 * Both methods handle the plus sign around the JDK form coders so that spaces and pluses survive.
 */
package norterex;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/** Percent-encoding (UTF-8) of strings that go into attribute values and URLs. */
public final class UrlEncoding {
    private UrlEncoding() {
    }

    public static @NotNull String urlEncode(@NotNull String value) {
        // A space first becomes +, so "a b+c" becomes "a%20b%2Bc".
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    public static @NotNull String decode(@NotNull String value) {
        // Protecting + keeps it a plus, so "a+b" decodes to "a+b".
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
