package norterex;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Checks of what must hold at a point of the code; a failure is a programming error. */
public final class Assert {
    private Assert() {
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T notNull(@Nullable T value) {
        if (value == null) {
            throw new IllegalStateException("value must not be null");
        }
        return value;
    }
}
