package norterex;

import org.jetbrains.annotations.NotNull;

/** Content of a file read into memory. */
public final class FileContent {
    private final @NotNull byte[] bytes;

    public FileContent(@NotNull byte[] bytes) {
        this.bytes = bytes;
    }

    public @NotNull byte[] getBytes() {
        return bytes;
    }
}
