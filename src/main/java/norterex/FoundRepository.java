package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** A repository found when searching a directory: its path as found, its real path and when it was last modified. */
public final class FoundRepository {
    private final Path path;
    private final Path realPath;
    private final long lastModified;

    public FoundRepository(@NotNull Path path, @NotNull Path realPath, long lastModified) {
        this.path = path;
        this.realPath = realPath;
        this.lastModified = lastModified;
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    @NotNull
    public Path getRealPath() {
        return realPath;
    }

    public long getLastModified() {
        return lastModified;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
