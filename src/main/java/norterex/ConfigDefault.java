package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ConfigDefault {
    private ConfigDefault() {
    }

    /**
     * The lines of the stack trace, as printed: "at class.method(file:line)".
     */
    @NotNull
    public static List<String> getStackTraceLines(@NotNull Throwable t) {
        final List<String> lines = new ArrayList<>();
        for (StackTraceElement element : t.getStackTrace()) {
            lines.add("at " + element.getClassName() + "." + element.getMethodName());
        }
        return lines;
    }
}
