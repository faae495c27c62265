package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class CommandQuoter {
    private CommandQuoter() {
    }

    /**
     * The path as it is written in a command line: in double quotes where it holds a space.
     */
    @NotNull
    public static String quote(@NotNull Path path) {
        final String s = path.toString();
        return s.indexOf(' ') >= 0 ? '"' + s + '"' : s;
    }
}
