package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the values a provider's settings panel has collected, by key
public final class ProviderSettings {
    private final Map<String, String> values = new LinkedHashMap<>();

    @Nullable
    public String get(@NotNull String key) {
        return values.get(key);
    }

    public void put(@NotNull String key, @Nullable String value) {
        if (value == null) {
            values.remove(key);
        }
        else {
            values.put(key, value);
        }
    }
}
