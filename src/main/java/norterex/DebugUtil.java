package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DebugUtil {
    private DebugUtil() {
    }

    /** Tells objects apart in log messages: "@" and the object's identity hash. */
    @NotNull
    public static String describe(@Nullable Object object) {
        return object != null ? "@" + Integer.toHexString(System.identityHashCode(object)) : "@null";
    }
}
