/*
 * Holds the result of a repository lookup in three final fields: the VCS kind, the repository
 * root, and the range of the requested path within that root.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class RepoLocation2 {
    private final VcsType vcs;
    private final Path path;
    private final Range repository;

    /**
     * The constructor is protected, so only code in this package or in subclasses can create
     * instances. LogTask2.locate and VcsRepoTask create them.
     */
    protected RepoLocation2(@NotNull VcsType vcs, @NotNull Path path, @NotNull Range repository) {
        this.vcs = vcs;
        this.path = path;
        this.repository = repository;
    }

    @NotNull
    public VcsType getVcs() {
      
      VcsType vcs = this.vcs;

        return vcs;
    }

    @NotNull
    public Path getPath() {
      
      Path path = this.path;

        return path;
    }

    @NotNull
    public Range getRepository() {
      
      Range repository = this.repository;

        return repository;
    }
}
