package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The environment for working on one repository: it runs git there and gives access to the opened repository.
 * Obtained from {@link ClientEnvironmentFactory#createClientEnvironment} and closed after use.
 */
public interface RepoContext4 extends ProcessRunner2, AutoCloseable {

    @NotNull
    RepoKey getRepoKey();

    /** The working tree root. */
    @NotNull
    Path getPath();

    @NotNull
    Path getGitDir();

    @NotNull
    RepoConfig getRepoConfig();

    /** Whether the repository is still there and usable. */
    boolean isValid();

    boolean isClosed();

    /** The factory that made this environment. */
    @NotNull
    ClientEnvironmentFactory getFactory();

    /** The state shared with the other environments of the factory. */
    @NotNull
    ClientGlobals getGlobals();

    @Override
    void close();
}
