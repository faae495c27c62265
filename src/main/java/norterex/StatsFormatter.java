package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

// a file as a link of the consent text: "[<file URL> <path>]"
final class StatsFormatter {

    private StatsFormatter() {
    }

    @NotNull
    static String format(@NotNull Path file) {
        return "[" + file.toUri() + " " + file + "]";
    }
}
