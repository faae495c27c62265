/*
 * Resolves each low-level setting from a system property first and the properties file second,
 * then falls back to the caller's default. The file is read once during class initialization, so
 * later edits are not seen. getBoolean and getInt pass the text through parseBoolean and parseInt,
 * which turn any unusable value into the default.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The low-level settings: a {@code -D<key>=<value>} VM option, else the value in the properties file
 * ({@code norterex.properties} in the settings directory, or the file named by {@code -Dnorterex.properties}).
 */
public final class Settings {
    public static final String homeDir = System.getProperty("user.home");
    public static final String homeDirectory = homeDir;
    public static final String USER_HOME = homeDir;
    public static final Path HOME_DIR = Paths.get(homeDir);
    public static final String CURRENT_DIRECTORY = System.getProperty("user.dir");
    public static final String systemEncoding = Charset.defaultCharset().name();

    /**
     * Must stay below homeDir: static fields initialize in order, and load reaches homeDir through
     * getSettingsDirectory, so if moved above it the path would become null/.norterex.
     */
    private static final Properties fileProperties = load();

    private Settings() {
    }

    @NotNull
    public static Path getSettingsDirectory() {
        // Defaults to .norterex in the user's home unless -Dnorterex.settings names another
        // directory.
        return Paths.get(System.getProperty("norterex.settings", homeDir + "/.norterex"));
    }

    @Nullable
    public static String getProperty(@NotNull String key, @Nullable String def) {
        final String value = System.getProperty(key);
        // Any system property wins, even an empty one from -Dkey=, so the file and def are used
        // only when it is unset.
        return value != null ? value : fileProperties.getProperty(key, def);
    }

    @Nullable
    public static String getProperty(@NotNull String key) {
        return getProperty(key, null);
    }

    @Nullable
    public static String getSystemProperty(@NotNull String key) {
        return System.getProperty(key);
    }

    @Nullable
    public static String getString(@NotNull String key) {
        return getProperty(key, null);
    }

    @Nullable
    public static String getString(@NotNull String key, @Nullable String def) {
        return getProperty(key, def);
    }

    public static boolean getBoolean(@NotNull String key, boolean def) {
        return parseBoolean(getProperty(key, null), def);
    }

    public static int getInt(@NotNull String key, int min, int max, int def) {
        return parseInt(getProperty(key, null), min, max, def);
    }

    public static Boolean parseBoolean(@Nullable String value, Boolean def) {
        if ("true".equalsIgnoreCase(value)) {
            return Boolean.TRUE;
        }
        // Case-insensitive; anything else, such as "yes" or null, gives def, which may itself be
        // null.
        return "false".equalsIgnoreCase(value) ? Boolean.FALSE : def;
    }

    public static Integer parseInt(@Nullable String value, int min, int max, Integer def) {
        if (value == null) {
            return def;
        }
        try {
            final int result = Integer.parseInt(value.trim());
            // Whitespace is trimmed first; e.g. " 5 " with min 1 and max 10 gives 5, while 42,
            // "abc" or a value beyond int range gives def.
            return result >= min && result <= max ? Integer.valueOf(result) : def;
        }
        catch (NumberFormatException ex) {
            return def;
        }
    }

    // the file of low-level properties, read once at start (-D values win)
    @NotNull
    public static Path getPropertiesFile() {
        return Paths.get(System.getProperty("norterex.properties", getSettingsDirectory().resolve("norterex.properties").toString()));
    }

    private static Properties load() {
        final Properties properties = new Properties();
        final Path file = getPropertiesFile();
        // A missing file or a directory leaves the properties empty.
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            }
            catch (IOException ignored) {
                // an unreadable file counts as empty
            }
        }
        return properties;
    }
}
