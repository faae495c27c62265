package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Gives the working-tree files of a repository as {@link FileStatus} (content read through the file's filter driver). */
public final class FileStatusFactory {
    private final @NotNull Path root;
    private final @NotNull ResultLoader attributes;
    private final long sizeLimit;
    private final boolean attributesSupported;
    private final @NotNull RepoContext context;

    private FileStatusFactory(@NotNull Path root, @NotNull ResultLoader attributes, long sizeLimit, boolean attributesSupported, @NotNull RepoContext context) {
        this.root = root;
        this.attributes = attributes;
        this.sizeLimit = sizeLimit;
        this.attributesSupported = attributesSupported;
        this.context = context;
    }

    /** @param sizeLimit files larger than this (in bytes) are left out; negative for no limit */
    public static @NotNull FileStatusFactory create(@NotNull Path root, @NotNull ResultLoader attributes, long sizeLimit, boolean attributesSupported, @NotNull RepoContext context) {
        return new FileStatusFactory(root, attributes, sizeLimit, attributesSupported, context);
    }

    public static @NotNull FileStatus create(@NotNull Range entryPath, @NotNull Path file, @NotNull ResultLoader attributes, @NotNull RepoContext context) {
        return new FileLogSource(file, entryPath, context, attributes);
    }

    /** The file at the path, {@code null} if there is no regular file there or it is over the size limit. */
    public @Nullable FileStatus get(@NotNull Range path) {
        Path file = Range.toPath(root, path);
        try {
            if (!Files.isRegularFile(file) || sizeLimit >= 0 && Files.size(file) > sizeLimit) {
                return null;
            }
        }
        catch (java.io.IOException e) {
            return null;
        }
        return new FileLogSource(file, path, context, attributesSupported ? attributes : null);
    }
}
