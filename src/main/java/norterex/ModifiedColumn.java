/*
 * Supplies a file-table column whose text is the working-tree file's last-modified time as a short
 * date and time in the default locale, or empty when the file is absent.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Date;

/** When the working-tree file was last modified ("" for missing files). */
final class ModifiedColumn extends FileColumn {
    ModifiedColumn() {
        super("Modified", change -> {
            Path file = change.getContentsKey().getPath();
            try {
                return Files.exists(file)
                       ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                               .format(new Date(Files.getLastModifiedTime(file).toMillis()))
                       : "";
            }
            catch (IOException e) {
                // A failure to read the time, such as the file vanishing between the exists check
                // and the read, yields an empty cell rather than an error.
                return "";
            }
        });
    }
}
