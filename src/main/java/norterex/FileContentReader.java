package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the small text files git keeps in its directory (HEAD, gitdir, ...).
 */
final class FileContentReader {

    private FileContentReader() {
    }

    /** The content (UTF-8), null if the file does not exist. */
    @Nullable
    static String read(@NotNull Path file) throws GitException2 {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new GitException2("Can't read " + file + ".", e);
        }
    }
}
