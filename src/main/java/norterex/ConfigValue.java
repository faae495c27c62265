/*
 * Pairs a key with its text, both fixed at construction; toString prints them as key=value, so key
 * a with value b gives a=b.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A value of a configuration file: its key and text. */
public final class ConfigValue {
    private final String key;
    private final String value;

    public ConfigValue(@NotNull String key, @NotNull String value) {
        this.key = key;
        this.value = value;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
