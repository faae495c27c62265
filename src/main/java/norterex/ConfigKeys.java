package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git configuration keys the commit reads: the identity, and the commit template with the character that starts
 * its comment lines (such lines are removed from a message based on the template).
 */
public final class ConfigKeys {

    public static final ConfigKeys USER_NAME = new ConfigKeys("user", "name", null);
    public static final ConfigKeys USER_EMAIL = new ConfigKeys("user", "email", null);
    public static final ConfigKeys PREFIX_ENABLED = new ConfigKeys("commit", "template", null);
    public static final ConfigKeys PREFIX = new ConfigKeys("core", "commentChar", "#");

    @NotNull
    private final String section;
    @NotNull
    private final String name;
    @Nullable
    private final String defaultValue;

    private ConfigKeys(@NotNull String section, @NotNull String name, @Nullable String defaultValue) {
        this.section = section;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** The configured value, null if not set (or no configuration). */
    @Nullable
    public String get(@Nullable ReadableConfig config) {
        String value = config != null ? config.getString(section, null, name) : null;
        return value != null && !value.isEmpty() ? value : null;
    }

    /** The configured value or the default of the key. */
    public String getString(@Nullable ReadableConfig config) {
        String value = get(config);
        return value != null ? value : defaultValue;
    }

    @Override
    public String toString() {
        return section + "." + name;
    }
}
