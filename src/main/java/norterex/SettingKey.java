/*
 * Wraps a setting name so keys compare and hash by that name alone, which lets them serve as map
 * keys; toString gives the name back.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** The name a value is kept under per repository. */
public final class SettingKey {
    private final String name;

    public SettingKey(@NotNull String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SettingKey && name.equals(((SettingKey)o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
