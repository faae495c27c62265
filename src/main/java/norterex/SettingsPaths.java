/*
 * Stores paths in a settings node as text with '/' separators, writing a path under the home
 * directory as a leading "~" and expanding that "~" again when reading. A missing or empty entry
 * reads as null, and a null path removes the entry.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// paths kept in settings nodes, stored with '/' separators and "~" for the home directory
public final class SettingsPaths {

    private SettingsPaths() {
    }

    @Nullable
    public static Path getPath(@NotNull String key, @NotNull SettingsNode node) {
        String value = node.getString(key, null);
        if (value == null || value.isEmpty()) {
            return null;
        }
        // Only "~" alone or a value starting with "~/" is expanded; "~x" stays as written.
        // Example: "~/repos" with homeDir "/home/u" gives "/home/u/repos".
        if (value.equals("~") || value.startsWith("~/")) {
            value = Settings.homeDir + value.substring(1);
        }
        return Paths.get(value);
    }

    public static void setPath(@NotNull String key, @Nullable Path path, @NotNull SettingsNode node) {
        if (path == null) {
            node.remove(key);
            return;
        }
        String value = path.toAbsolutePath().toString().replace('\\', '/');
        String home = Paths.get(Settings.homeDir).toAbsolutePath().toString().replace('\\', '/');
        // The added "/" keeps a sibling such as "/home/user2" from counting as inside home
        // "/home/user".
        if (value.equals(home) || value.startsWith(home + "/")) {
            value = "~" + value.substring(home.length());
        }
        node.putString(key, value);
    }
}
