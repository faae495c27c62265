package norterex;

import org.jetbrains.annotations.NotNull;

/** A section of a configuration file, e.g. {@code remote "origin"}. */
public final class ConfigSection {
    private final String name;

    public ConfigSection(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
