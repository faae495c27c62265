package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// one node of the settings: its entries are the settings' keys below "<path>."
public final class SettingsNode {

    private final ViewSettings settings;
    private final String path;

    public SettingsNode(@NotNull ViewSettings settings, @NotNull String path) {
        this.settings = settings;
        this.path = path;
    }

    @NotNull
    public SettingsNode getChild(@NotNull String name) {
        return new SettingsNode(settings, path + "." + name);
    }

    @Nullable
    public String getString(@NotNull String key, @Nullable String def) {
        return settings.getString(path + "." + key, def);
    }

    public void putString(@NotNull String key, @Nullable String value) {
        settings.setString(path + "." + key, value);
    }

    public void remove(@NotNull String key) {
        settings.setString(path + "." + key, null);
    }

    // moves an entry saved under an old name to its new name
    public void renameKey(@NotNull String oldKey, @NotNull String newKey) {
        String value = getString(oldKey, null);
        if (value != null) {
            if (getString(newKey, null) == null) {
                putString(newKey, value);
            }
            remove(oldKey);
        }
    }
}
