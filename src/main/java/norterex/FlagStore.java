package norterex;

import org.jetbrains.annotations.NotNull;

// yes/no flags by key ("don't show again" for output messages), kept in the view settings
public final class FlagStore {

    private final ViewSettings settings;
    private final String prefix;

    public FlagStore(@NotNull ViewSettings settings, @NotNull String prefix) {
        this.settings = settings;
        this.prefix = prefix;
    }

    public boolean getFlag(@NotNull String key, boolean def) {
        return settings.getBoolean(prefix + key, def);
    }

    public void setFlag(@NotNull String key, boolean value) {
        settings.setBoolean(prefix + key, value);
    }
}
