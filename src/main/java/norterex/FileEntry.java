package norterex;

import org.jetbrains.annotations.NotNull;

/** A row of the Log's Files view: a changed (or unchanged) file of a repository. */
public interface FileEntry {

    @NotNull
    RepoKey getRepoKey();

    @NotNull
    FileChange getFile();
}
