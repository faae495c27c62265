/*
 * Null-tolerant string helper: null becomes an empty string, any other string is returned
 * unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringUtil {
    private StringUtil() {
    }

    @NotNull
    public static String emptyIfNull(@Nullable String text) {
        return text != null ? text : "";
    }
}
