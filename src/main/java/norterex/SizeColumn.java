package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The size in bytes of the working-tree file ("" for missing files and directories). */
final class SizeColumn extends FileColumn {
    SizeColumn() {
        super("Size", change -> {
            Path file = change.getContentsKey().getPath();
            try {
                // Gives "" for missing files and directories, and also when the size cannot be
                // read, as when the file goes away after the check.
                return Files.isRegularFile(file) ? String.valueOf(Files.size(file)) : "";
            }
            catch (IOException e) {
                return "";
            }
        });
    }
}
