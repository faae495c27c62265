package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Formats file system paths for messages. */
public final class PathFormatter {
    // for callers that hold a formatter
    public static final PathFormatter DEFAULT = new PathFormatter();

    private PathFormatter() {
    }

    @NotNull
    public static String format(@NotNull Path path) {
        return path.toAbsolutePath().normalize().toString();
    }
}
