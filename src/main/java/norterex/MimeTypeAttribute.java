/*
 * Enumerates svn MIME type categories: UNSET for no value, TEXT, BINARY, and two combined values
 * that resolve to one of these. fromString classifies any non-null string with
 * SVNProperty.isTextMimeType, giving TEXT when it accepts the string and BINARY otherwise.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNProperty;

public enum MimeTypeAttribute {
    UNSET(null),
    TEXT("text/plain"),
    BINARY("application/octet-stream"),
    UNSET_OR_BINARY(UNSET.value),
    TEXT_OR_BINARY(TEXT.value);

    @NotNull
    public static MimeTypeAttribute fromString(@Nullable String value) {
        if (value == null) {
            return UNSET;
        } else if (SVNProperty.isTextMimeType(value)) {
            return TEXT;
        } else {
            return BINARY;
        }
    }

    /**
     * True only for null or the exact value string of the category that fromString picks; any
     * other MIME string fails, even one that classifies as text.
     */
    public static boolean isValid(@Nullable String value) {
        return value == null || value.equals(fromString(value).getValue());
    }

    private final String value;

    MimeTypeAttribute(String value) {
        this.value = value;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Nullable
    public String getEffectiveValue(boolean safeFallback) {
        // Safe fallback turns both combined values into the binary MIME string. Without it,
        // UNSET_OR_BINARY gives null and TEXT_OR_BINARY gives text/plain.
        if (safeFallback && isCombined()) {
            return BINARY.value;
        }
        return value;
    }

    public MimeTypeAttribute resolve(boolean safeFallback) {
        if (!isCombined()) {
            return this;
        }
        return fromString(getEffectiveValue(safeFallback));
    }

    public boolean isCombined() {
        return this == TEXT_OR_BINARY || this == UNSET_OR_BINARY;
    }
}
