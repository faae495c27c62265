/*
 * Key whose identity is its name and kind only. equals and hashCode ignore the enabled flag and
 * the attributes, so two keys that differ only in those are equal and hash alike.
 */
package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ScopedKey {
    @NotNull
    private final String name;
    private final boolean enabled;
    @NotNull
    private final Map attributes;
    @NotNull
    private final String kind;

    public ScopedKey(@NotNull String name, boolean enabled, @NotNull Map attributes, @NotNull String kind) {
        this.name = name;
        this.enabled = enabled;
        // The wrapper blocks changes through getAttributes, but later changes to the caller's
        // original map still show through it.
        this.attributes = Collections.unmodifiableMap(attributes);
        this.kind = kind;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode() ^ this.kind.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing exact classes keeps any subclass instance unequal to a plain ScopedKey.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ScopedKey other = (ScopedKey) obj;
        return Objects.equals(this.name, other.name) && Objects.equals(this.kind, other.kind);
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @NotNull
    public Map getAttributes() {
        return this.attributes;
    }
}
