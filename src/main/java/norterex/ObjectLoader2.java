package norterex;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The index entries of one directory, as a working-tree walk compares them with what it finds on disk. */
final class ObjectLoader2 {
    private final @NotNull FileStatusEntry2 directory;

    ObjectLoader2(@NotNull FileStatusEntry2 directory) {
        this.directory = directory;
    }

    @NotNull Range getPath() {
        return directory.getPath();
    }

    @NotNull List<FileStatusEntry2> getEntries() {
        return Arrays.asList(directory.getChildren());
    }
}
