package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Defaults that differ between development and release builds. */
public final class ConfigDefault {

    private static final boolean DEBUG_BUILD = ConfigDefault.class.desiredAssertionStatus() || Boolean.getBoolean("norterex.debug");

    private ConfigDefault() {
    }

    /** A development build (run with assertions or -Dnorterex.debug=true): extra checks are on by default. */
    public static boolean isDebugBuild() {
        return DEBUG_BUILD;
    }

    /** Names an object for debug logs by its class and identity. */
    @NotNull
    public static String toDebugString(@Nullable Object object) {
        return object == null ? "null" : object.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }

    /** The exception's stack trace, causes included: each throwable, then "at class.method" for each of its frames. */
    @NotNull
    public static List<String> getStackTraceLines(@NotNull Throwable exception) {
        List<String> lines = new ArrayList<>();
        for (Throwable t = exception; t != null; t = t.getCause() == t ? null : t.getCause()) {
            lines.add(t.toString());
            for (StackTraceElement frame : t.getStackTrace()) {
                lines.add("at " + frame.getClassName() + "." + frame.getMethodName());
            }
        }
        return lines;
    }
}
