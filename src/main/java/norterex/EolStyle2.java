/*
 * Enumerates svn eol-style values, including combined ones such as LF_OR_UNSET, which carry a base
 * value and collapse to a plain constant through resolve. fromString accepts only the four exact
 * strings and maps null or any other string to UNSET.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum EolStyle2 {
    UNSET(null),
    CR("CR"),
    LF("LF"),
    CRLF("CRLF"),
    NATIVE("native"),
    /**
     * Combined constants reuse a base value, so running fromString on their value yields the plain
     * constant, for example LF for LF_OR_UNSET.
     */
    NATIVE_OR_UNSET("native"),
    LF_OR_UNSET(LF.value),
    CR_OR_UNSET(CR.value),
    CRLF_OR_UNSET(CRLF.value);

    @NotNull
    public static EolStyle2 fromString(@Nullable String value) {
        if (value == null) {
            return UNSET;
        }
        if ("CR".equals(value)) {
            return CR;
        }
        if ("LF".equals(value)) {
            return LF;
        }
        if ("CRLF".equals(value)) {
            return CRLF;
        }
        if ("native".equals(value)) {
            return NATIVE;
        }
        return UNSET;
    }

    /**
     * True only for null or a string that fromString maps back exactly. For example, "lf" parses
     * to UNSET, whose value is null, so it fails.
     */
    public static boolean isValid(@Nullable String value) {
        return value == null || value.equals(fromString(value).getValue());
    }

    private final String value;

    EolStyle2(String value) {
        this.value = value;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Nullable
    public String getEffectiveValue(boolean safeFallback) {
        // With safe fallback, every combined value gives null, which resolve then turns into
        // UNSET.
        if (safeFallback && isCombined()) {
            return UNSET.value;
        }
        return value;
    }

    public EolStyle2 resolve(boolean safeFallback) {
        if (!isCombined()) {
            return this;
        }
        return fromString(getEffectiveValue(safeFallback));
    }

    public boolean isCombined() {
        return this == CRLF_OR_UNSET || this == LF_OR_UNSET || this == NATIVE_OR_UNSET || this == CR_OR_UNSET;
    }
}
