package norterex;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The directory tree a path chooser shows: directories and, if asked for, files, that {@link #accept} lets through. */
abstract class PathTree {
    private final @NotNull PathMapper pathMapper;
    private final boolean includeFiles;

    protected PathTree(@NotNull PathMapper pathMapper, boolean includeFiles) {
        this.pathMapper = pathMapper;
        this.includeFiles = includeFiles;
    }

    protected abstract boolean accept(Path path);

    public final @NotNull PathMapper getPathMapper() {
        return pathMapper;
    }

    /** The accepted children of a directory, sorted by name; empty if it can't be read. */
    public final @NotNull List<Path> getChildren(@NotNull Path directory) {
        List<Path> children = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory)) {
            for (Path child : stream) {
                if ((includeFiles || Files.isDirectory(child)) && accept(child)) {
                    children.add(child);
                }
            }
        } catch (IOException | SecurityException e) {
            return children;
        }
        children.sort(null);
        return children;
    }
}
