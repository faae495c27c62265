package norterex;

import org.jetbrains.annotations.NotNull;

// where the user's configuration comes from: the Git whose user (global) config file is read and written
public final class ConfigSource {

    private final RepoLocator location;

    public ConfigSource(@NotNull RepoLocator location) {
        this.location = location;
    }

    @NotNull
    public RepoLocator getLocation() {
        return location;
    }
}
