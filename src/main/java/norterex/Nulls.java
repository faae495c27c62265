/*
 * Static helper that returns the value when it is not null, else the given default.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Nulls {
    private Nulls() {
    }

    @NotNull
    public static Object orDefault(@Nullable Object value, @NotNull Object defaultValue) {
        return value != null ? value : defaultValue;
    }
}
