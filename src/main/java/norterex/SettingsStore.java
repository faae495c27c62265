package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the application's settings (start-up choices, dialog sizes, ...), persisted like the view settings
public final class SettingsStore {

    private final ViewSettings values;

    public SettingsStore(@NotNull ViewSettings values) {
        this.values = values;
    }

    @NotNull
    public ViewSettings getValues() {
        return values;
    }

    public boolean isSet(@NotNull String key) {
        return values.getString(key, null) != null;
    }

    public boolean getBoolean(@NotNull String key, boolean def) {
        return values.getBoolean(key, def);
    }

    public void setBoolean(@NotNull String key, boolean value) {
        values.setBoolean(key, value);
    }

    @Nullable
    public String getString(@NotNull String key, @Nullable String def) {
        return values.getString(key, def);
    }

    public void setString(@NotNull String key, @Nullable String value) {
        values.setString(key, value);
    }

    public int getInt(@NotNull String key, int def) {
        return values.getInt(key, def);
    }

    public void setInt(@NotNull String key, int value) {
        values.setInt(key, value);
    }
}
