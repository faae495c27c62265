package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** A row of the Log's Files view: a changed (or unchanged) file of a repository. */
public interface FileEntry {

    @NotNull
    RepoKey getRepoKey();

    @NotNull
    FileChange getFile();

    /** The file on disk. */
    @NotNull
    default Path getPath() {
        return getRepoKey().resolvePath(getFile().getPath());
    }

    /** The file's path in its repository. */
    @NotNull
    default Range getLocation() {
        return getFile().getPath();
    }
}
