package norterex;

import java.nio.file.Path;
import java.util.List;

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

    /** Hands the repositories a scan found below {@code repository} to it; returns how many were new. */
    public static int report(@NotNull RepositoryRef repository, @NotNull List found) {
        int added = 0;
        for (Object item : found) {
            if (repository.addNested((FoundRepository) item)) {
                added++;
            }
        }
        return added;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
