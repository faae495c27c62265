package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the values a provider's settings panel has collected, by key: kept in the program's settings (also Preferences > Tools' tools.external)
public final class ProviderSettings {
    private final ViewSettings values;

    public ProviderSettings(@NotNull ViewSettings values) {
        this.values = values;
    }

    @Nullable
    public String get(@NotNull String key) {
        return values.getString(key, null);
    }

    public void put(@NotNull String key, @Nullable String value) {
        values.setString(key, value);
    }
}
