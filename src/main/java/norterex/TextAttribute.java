/*
 * Maps git text attribute values to four states and back. toAttributeValue turns UNDEF into null
 * and SET or UNSET into the shared AttributeValue constants. fromAttributeValue reverses this by
 * reference, recognises "auto" ignoring case, and treats any other value as UNSET.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum TextAttribute {
    SET("set"),
    UNSET("unset"),
    UNDEF("undef"),
    AUTO("auto");

    public static AttributeValue toAttributeValue(TextAttribute textAttribute) {
        switch (textAttribute) {
            case UNDEF:
                return null;
            case SET:
                return AttributeValue.SET;
            case UNSET:
                return AttributeValue.UNSET;
            default:
                return AttributeValue.fromString(textAttribute.value);
        }
    }

    @NotNull
    public static TextAttribute fromAttributeValue(@Nullable AttributeValue value) {
        if (value == null) {
            return UNDEF;
        } else if (value == AttributeValue.SET) {
            return SET;
        } else if (value == AttributeValue.UNSET) {
            return UNSET;
        } else if (value.getValue().equalsIgnoreCase(AUTO.value)) {
            return AUTO;
        } else {
            return UNSET;
        }
    }

    private final String value;

    TextAttribute(String value) {
        this.value = value;
    }
}
