package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Writes edited lines (e.g. blocks taken over from the Index) back into the working-tree file. */
final class LineReverter {
    private LineReverter() {
    }

    static void revert(@NotNull Path file, @NotNull BlockList blocks, @NotNull LineContents lines, @NotNull LineSeparatorInfo separator) throws IOException {
        Files.write(file, new LineWriteRequest(blocks, lines, separator).toBytes());
    }
}
