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

    @NotNull
    StashCommand stashCommand();

    @NotNull
    DiffStatusCommand getStatusCommand();

    @NotNull
    WorktreeCommand worktree();

    @NotNull
    IndexCommand getIndexCommand();

    @NotNull
    CommitCommand2 getCommitCommand();

    @NotNull
    MergeCommand getMergeCommand();

    @NotNull
    CheckoutCommand getCheckoutCommand();

    @NotNull
    RefUpdateCommand getRefUpdater();

    @NotNull
    TagDeleteCommand getTagCommand();

    /** Whether the repository is still there and usable. */
    boolean isValid();

    boolean isClosed();

    /** The factory that made this environment. */
    @NotNull
    ClientEnvironmentFactory getFactory();

    /** The state shared with the other environments of the factory. */
    @NotNull
    ClientGlobals getGlobals();

    /** `git rebase` of this repository. */
    @NotNull
    default RebaseCommand getRebaseCommand() {
        return new RebaseCommand(this);
    }

    /** The working tree root (same as {@link #getPath()}). */
    @NotNull
    default Path getWorkingTree() {
        return getPath();
    }

    /** Runs `git fetch` here. */
    @NotNull
    default RemoteFetchCommand getFetcher() {
        return new RemoteFetchCommand(getRepoKey(), this);
    }

    /** Runs `git fetch` here (same as {@link #getFetcher()}). */
    @NotNull
    default RemoteFetchCommand getFetchSupport() {
        return getFetcher();
    }

    /** Lists the Git LFS locks here. */
    @NotNull
    default LocksWriter getLocksWriter() {
        return new LocksWriter(getRepoKey(), this);
    }

    /** The SVN side of this repository (a git-svn clone); its credentials come from Subversion's own store. */
    @NotNull
    default SvnIntegration getSvnIntegration() {
        return new SvnIntegration(this, null);
    }

    /** Same as {@link #getSvnIntegration()}. */
    @NotNull
    default SvnIntegration getSvn() {
        return getSvnIntegration();
    }

    /** The git-svn state of this repository, opened by the SVN engine. */
    @NotNull
    default Repository2 getSvnRepository() throws VcsException {
        try {
            return Repository2.open(getPath().toFile(), null, new SvnRenameSupport(getFileSystem()));
        } catch (GitException2 e) {
            throw new VcsException(e.getMessage(), e);
        }
    }

    /** Runs git for the SVN engine: this environment itself. */
    @NotNull
    default ProcessRunner2 getGitCommand() {
        return this;
    }

    /** The rename detection the SVN engine uses here (git svn detects renames itself). */
    @NotNull
    default RenameSupport getFileSystem() {
        return new NoRenameSupport(new ExecutionEnvironment(System.getenv(), Settings.HOME_DIR.toFile()));
    }

    /** Runs `git push` here. */
    @NotNull
    default PushCommand2 getRemoteCommands() {
        return new PushCommand2(getRepoKey(), this, getRepoConfig(), new NoRenameSupport(new ExecutionEnvironment(System.getenv(), Settings.HOME_DIR.toFile())));
    }

    /** Deletes branches here. */
    @NotNull
    default BranchStore getBranchStore() {
        return new BranchStore(getRepoKey(), this);
    }

    /** Deletes local branches here (same as {@link #getBranchStore()}). */
    @NotNull
    default BranchStore getLocalBranches() {
        return getBranchStore();
    }

    @Override
    void close();

    /** Whether {@code repoConfig} is a Git repository cloned from SVN (git-svn), as {@code support} knows. */
    static boolean isSvnRepository(@NotNull RepoConfig repoConfig, @NotNull LocationSupport support) {
        return support.isSvnRepository(repoConfig);
    }
}
