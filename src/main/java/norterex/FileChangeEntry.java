package norterex;

import org.jetbrains.annotations.NotNull;

/** A row of the Files view for a changed (or unchanged) file: how the file differs between the two sides. */
interface FileChangeEntry extends FileEntry {
    @NotNull
    FileChangeType getChangeType();
}
