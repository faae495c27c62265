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

    /** `git reset` here. */
    @NotNull
    ResetCommand getResetCommand();

    @NotNull
    RefUpdateCommand getRefUpdater();

    @NotNull
    TagDeleteCommand getTagCommand();

    /** Whether the repository is still there and usable. */
    boolean isValid();

    boolean isClosed();

    /** Whether the repository's refs are to be read (again): the environment is open and the repository usable. */
    default boolean needsRefresh() {
        return !isClosed() && isValid();
    }

    /** Spells paths as the repository's trees have them (for file systems that ignore case). */
    @NotNull
    default RefsResolver getResolver() {
        return new TreeCaseResolver(getRepoConfig().getRepository());
    }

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

    /** Creates, moves, deletes and rebases branches here. */
    @NotNull
    default BranchCommand getBranchCommand() {
        return new BranchCommand(getPath(), this);
    }

    /** Creates tags here. */
    @NotNull
    default AnnotatedTagCommand getTagCreator() {
        return new AnnotatedTagCommand(getPath(), this, getTempFiles());
    }

    /** Asks git whether two paths are a rename (answers cached). */
    @NotNull
    default RenameSupport getRenameSupport() {
        return new CachingRenameSupport(RepoLocator.getRoot(getRepoConfig().getLocator()));
    }

    /** The working tree root (same as {@link #getPath()}). */
    @NotNull
    default Path getWorkingTree() {
        return getPath();
    }

    /** Where temporary files for git (messages, rebase todo lists) are created. */
    @NotNull
    default TempFileFactory getTempFiles() {
        return new TempFileFactory(java.nio.file.Paths.get(System.getProperty("java.io.tmpdir")));
    }

    /** Walks the history of this repository along first parents. */
    @NotNull
    default FirstParentWalker getHistoryWalker() {
        return new FirstParentWalker(getRepoConfig());
    }

    /** Tells a command's output where a stopped rebase here stands. */
    @NotNull
    default CommandLog getCommandLog() {
        return new CommandLog(getRepoConfig());
    }

    /** `git cherry-pick` here. */
    @NotNull
    default CherryPickCommand getCherryPickSupport() {
        return new CherryPickCommand(getRepoKey(), this);
    }

    /** `git revert` here. */
    @NotNull
    default RevertCommand getRevertSupport() {
        return new RevertCommand(getRepoKey(), this);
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

    /** Renames local branches here. */
    @NotNull
    default BranchRenameCommand getRefStore() {
        return new BranchRenameCommand(getPath(), this);
    }

    /** The repository's git config, which says how pulls integrate (`pull.rebase`). */
    @NotNull
    default ReadableConfig getRemoteFlags() {
        return getRepoConfig().getConfig();
    }

    /** How pulls merge the current branch. */
    @NotNull
    default PullSettings getSettings() {
        return new PullSettings(getRepoConfig().getConfig(), getRepoConfig().getCurrentBranch());
    }

    /** Whether the current branch tracks a branch of a (Git) remote of the repository. */
    default boolean isTracking() {
        BranchName branch = getRepoConfig().getCurrentBranch();
        ConfirmActionPair<BranchName, RefInfo> tracked = branch != null ? RepoRefs.load(getRepoConfig()).findTrackedBranch(branch, null, true, false) : null;
        return tracked != null && tracked.second != null;
    }

    /** Rewrites the current branch's commits on top of its upstream. */
    @NotNull
    default CommitReplacer getReplacer() {
        return new CommitReplacer(this);
    }

    @Override
    void close();

    /** Whether {@code repoConfig} is a Git repository cloned from SVN (git-svn), as {@code support} knows. */
    static boolean isSvnRepository(@NotNull RepoConfig repoConfig, @NotNull LocationSupport support) {
        return support.isSvnRepository(repoConfig);
    }

    /** Reads file contents of this repository as git checks them out (smudge filters applied). */
    @NotNull
    default FilteredContentAccess createFilteredAccess(int cacheSize) {
        RepoConfig repo = getRepoConfig();
        return new FilteredContentAccess(repo, cacheSize, repo.getLocator(), getFactory(), new TaskRunner());
    }

    /** The environment git runs in for this repository. */
    @NotNull
    default ExecutionEnvironment getEnvironment() {
        return getRepoConfig().getLocator().getEnvironment();
    }
}
