package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Reads a working-tree file as it is on disk (no filter applies to it). */
final class PathLogReader implements LogReader {
    private final @NotNull Path file;

    PathLogReader(@NotNull Path file) {
        this.file = file;
    }

    @Override
    public @NotNull InputStream open() throws IOException {
        return Files.newInputStream(file);
    }
}
