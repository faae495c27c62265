/*
 * Keeps a private copy of a licence file's bytes, so later changes to the caller's array have no
 * effect, and parses them as UTF-8 properties each time readProperties is called.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

// the content of a licence file: "key=value" lines
public final class LicenseInput {

    private final byte[] bytes;

    public LicenseInput(@NotNull byte[] bytes) {
        this.bytes = bytes.clone();
    }

    @NotNull
    public Properties readProperties() throws IOException {
        Properties properties = new Properties();
        try (InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8)) {
            // Loading through a Reader decodes the text as UTF-8 instead of the ISO-8859-1 that
            // Properties.load uses for a raw stream.
            properties.load(reader);
        }
        return properties;
    }
}
