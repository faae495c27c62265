package norterex;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** String values of a Git config, addressed by section, subsection and name (the caller saves the config). */
public final class ConfigStore {
    private final Config config;

    public ConfigStore(@NotNull Config config) {
        this.config = config;
    }

    @Nullable
    public String get(@NotNull String section, @Nullable String subsection, @NotNull String name) {
        return config.getString(section, subsection, name);
    }

    public void set(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull String value) {
        config.setString(section, subsection, name, value);
    }

    public void unset(@NotNull String section, @Nullable String subsection, @NotNull String name) {
        config.unset(section, subsection, name);
    }
}
