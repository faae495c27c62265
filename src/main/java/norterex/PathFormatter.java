package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Formats file system paths for messages. */
public final class PathFormatter {
    private PathFormatter() {
    }

    @NotNull
    public static String format(@NotNull Path path) {
        return path.toAbsolutePath().normalize().toString();
    }
}
