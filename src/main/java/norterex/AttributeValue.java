/*
 * Models a gitattributes value as one of two shared constants or as a string wrapped by
 * fromString. Equality matches the constants by identity and other values by their text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Value of a gitattributes attribute: set ({@code attr}), unset ({@code -attr}) or a string ({@code attr=value}). */
public final class AttributeValue {
    public static final AttributeValue SET = new AttributeValue("set");
    public static final AttributeValue UNSET = new AttributeValue("unset");

    private final @NotNull String value;

    private AttributeValue(@NotNull String value) {
        this.value = value;
    }

    public static @NotNull AttributeValue fromString(@NotNull String value) {
        return new AttributeValue(value);
    }

    public @NotNull String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        // When either side is SET or UNSET, only the same instance matches. So fromString("set")
        // does not equal SET, even though both have the same hash.
        if (this == SET || this == UNSET || obj == SET || obj == UNSET) {
            return this == obj;
        }
        return obj instanceof AttributeValue && value.equals(((AttributeValue)obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return this == SET ? "set" : this == UNSET ? "-" : "=" + value;
    }
}
