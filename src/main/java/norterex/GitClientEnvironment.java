/*
 * Joins one opened repository's config to the process runner and creates a new command object for
 * that repository on every request; every command object gets this environment. The stash, commit,
 * merge, checkout and reset commands share a single temp-file factory. Merge, checkout and reset
 * also get an SVN provider, which looks up the SVN repository only when asked and only for git-svn
 * clones. Closing marks the environment closed once and releases the repo config. From then on
 * runProcess refuses to run and isValid returns false.
 */
package norterex;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One repository opened for work: its {@link RepoConfig}, with git run there by the {@link GitProcessRunner}. */
final class GitClientEnvironment implements RepoContext4 {
    private final RepoKey repoKey;
    private final RepoConfig repoConfig;
    private final GitProcessRunner runner;
    private final ClientEnvironmentFactory factory;
    private final ClientGlobals globals;
    /**
     * Temporary files go under the JVM's java.io.tmpdir directory. This one factory instance is
     * shared by every command that takes temp files.
     */
    private final TempFileFactory tempFiles = new TempFileFactory(Paths.get(System.getProperty("java.io.tmpdir")));
    private final SvnRepositoryProvider svnProvider;
    /**
     * Only close sets this, and nothing clears it again; runProcess and isValid both check it.
     */
    private boolean closed;

    GitClientEnvironment(@NotNull RepoKey repoKey, @NotNull RepoConfig repoConfig, @NotNull GitProcessRunner runner,
                         @NotNull ClientEnvironmentFactory factory, @NotNull ClientGlobals globals) {
        this.repoKey = repoKey;
        this.repoConfig = repoConfig;
        this.runner = runner;
        this.factory = factory;
        this.globals = globals;
        // a plain Git repository has no SVN side to update after checkout or merge
        this.svnProvider = () -> {
            if (!RepoConfig.hasSvnRemote(repoConfig)) {
                return null;
            }
            // This body runs each time a command calls the provider, not when the environment is
            // built. A VcsException is rethrown as GitException2, with the repository name and the
            // cause's message.
            try {
                return getSvnRepository();
            } catch (VcsException e) {
                throw new GitException2("The SVN side of '" + repoKey.getName() + "' is not available: " + e.getMessage());
            }
        };
    }

    @Override
    public @Nullable String getOutput() throws StorageException {
        return runner.getOutput();
    }

    @Override
    public int runProcess(@NotNull String command, @NotNull Path cwd, @Nullable Consumer processStarter, @NotNull OutputStream stdout, @NotNull OutputStream stderr,
                          @NotNull InputStream stdin, boolean englishMessages, @Nullable String outputEncoding, @Nullable CancelFlag cancelFlag,
                          @NotNull ProcessCallback callback, String... args) throws GitException2 {
        // This guard stops any git process from starting for a closed repository. All other
        // arguments go to the runner unchanged.
        if (closed) {
            throw new GitException2("The repository '" + repoKey.getName() + "' has already been closed.");
        }
        return runner.runProcess(command, cwd, processStarter, stdout, stderr, stdin, englishMessages, outputEncoding, cancelFlag, callback, args);
    }

    @Override
    public @NotNull RepoKey getRepoKey() {
        return repoKey;
    }

    @Override
    public @NotNull Path getPath() {
        return repoConfig.getPath();
    }

    @Override
    public @NotNull Path getGitDir() {
        return repoConfig.getGitDir();
    }

    @Override
    public @NotNull RepoConfig getRepoConfig() {
        return repoConfig;
    }

    @Override
    public @NotNull StashCommand stashCommand() {
        // Each call builds a new command; nothing is cached, so callers may hold their own
        // instance.
        return new StashCommand(repoKey, this, repoConfig, tempFiles);
    }

    @Override
    public @NotNull DiffStatusCommand getStatusCommand() {
        return new DiffStatusCommand(repoKey, this);
    }

    @Override
    public @NotNull WorktreeCommand worktree() {
        return new WorktreeCommand(repoKey, getPath(), this);
    }

    @Override
    public @NotNull IndexCommand getIndexCommand() {
        return new IndexCommand(repoKey, this);
    }

    @Override
    public @NotNull CommitCommand2 getCommitCommand() {
        return new CommitCommand2(repoKey, this, tempFiles);
    }

    @Override
    public @NotNull MergeCommand getMergeCommand() {
        return new MergeCommand(repoKey, this, repoConfig, svnProvider, tempFiles);
    }

    @Override
    public @NotNull CheckoutCommand getCheckoutCommand() {
        return new CheckoutCommand(repoKey, this, repoConfig, svnProvider, tempFiles);
    }

    @Override
    public @NotNull ResetCommand getResetCommand() {
        return new ResetCommand(repoKey, this, repoConfig, svnProvider, tempFiles);
    }

    @Override
    public @NotNull RefUpdateCommand getRefUpdater() {
        return new RefUpdateCommand(repoKey, this);
    }

    @Override
    public @NotNull TagDeleteCommand getTagCommand() {
        return new TagDeleteCommand(getPath(), this);
    }

    @Override
    public boolean isValid() {
        // Validity needs three things: the environment is still open, the working directory still
        // exists, and a git directory can still be found from it. A deleted or moved checkout
        // therefore turns this false.
        return !closed && Files.isDirectory(getPath()) && RepoConfig.findGitDir(getPath()) != null;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public @NotNull ClientEnvironmentFactory getFactory() {
        return factory;
    }

    @Override
    public @NotNull ClientGlobals getGlobals() {
        return globals;
    }

    @Override
    public synchronized void close() {
        // The method is synchronized, so concurrent calls release the repo config only once; any
        // later call does nothing.
        if (!closed) {
            closed = true;
            repoConfig.release();
        }
    }
}
