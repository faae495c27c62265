/*
 * Keeps an ordered table of aliases for path prefixes and rewrites a path by putting an alias in
 * place of the longest prefix that ends at a segment boundary. A shared instance, built once with
 * `~` for the user's home directory, backs the static display helpers. create() gives an empty
 * table instead. Each method that touches the table is synchronized, so aliases can be added while
 * other threads format paths.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** Short names for long path prefixes (`~` for the home directory), used to display paths and to read them back. */
public final class PathAliases {
    /**
     * Built during class initialization, so user.home is read once and later changes to it are not
     * seen.
     */
    private static final PathAliases INSTANCE = createDefault();

    /**
     * Insertion order fixes the order keys() returns and which of two equally long prefixes wins
     * in abbreviate.
     */
    private final Map<String, String> aliases = new LinkedHashMap<>();

    private PathAliases() {
    }

    @NotNull
    public static PathAliases create() {
        return new PathAliases();
    }

    @NotNull
    public static PathAliases getInstance() {
        return INSTANCE;
    }

    @NotNull
    public static PathAliases get() {
        return INSTANCE;
    }

    @NotNull
    public static String shorten(@NotNull Path path) {
        return INSTANCE.alias(path);
    }

    @NotNull
    public static String format(@NotNull Path path) {
        return INSTANCE.alias(path);
    }

    @NotNull
    public static String displayName(@NotNull Path path) {
        return INSTANCE.alias(path);
    }

    private static PathAliases createDefault() {
        PathAliases aliases = new PathAliases();
        String home = System.getProperty("user.home");
        // A one-character home such as "/" gets no alias.
        if (home != null && home.length() > 1) {
            aliases.put("~", home);
        }
        return aliases;
    }

    public synchronized void put(@NotNull String alias, @NotNull String value) {
        aliases.put(alias, value);
    }

    @NotNull
    public synchronized List<String> keys() {
        return new ArrayList<>(aliases.keySet());
    }

    @NotNull
    public synchronized String resolveAlias(@NotNull String alias) {
        String value = aliases.get(alias);
        return value != null ? value : alias;
    }

    /** The path with the longest matching prefix replaced by its alias. */
    @NotNull
    public synchronized String abbreviate(@NotNull String path, boolean ignoreCase) {
        String best = null;
        String bestValue = "";
        for (Map.Entry<String, String> entry : aliases.entrySet()) {
            String value = entry.getValue();
            // The strict length test keeps the longest prefix seen so far, and an empty prefix
            // never qualifies.
            if (value.length() <= bestValue.length() || !startsWith(path, value, ignoreCase)) {
                continue;
            }
            // The prefix must end where a segment ends. With ~ for /home/ann, "/home/ann/src"
            // gives "~/src" and "/home/ann" gives "~", but "/home/anna" stays as it is.
            if (path.length() > value.length() && path.charAt(value.length()) != '/' && path.charAt(value.length()) != java.io.File.separatorChar) {
                continue;
            }
            best = entry.getKey();
            bestValue = value;
        }
        return best != null ? best + path.substring(bestValue.length()) : path;
    }

    @NotNull
    public String alias(@NotNull Object path) {
        return abbreviate(path.toString(), false);
    }

    @NotNull
    public String resolve(@NotNull String displayPath) {
        return abbreviate(displayPath, false);
    }

    private static boolean startsWith(String path, String prefix, boolean ignoreCase) {
        return ignoreCase ? path.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT)) : path.startsWith(prefix);
    }
}
