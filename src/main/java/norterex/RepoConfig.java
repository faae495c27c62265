package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An opened Git repository (through JGit), handed out by a {@link RepositoryProvider} and given back to it. */
public final class RepoConfig {

    /** The name of the repository's metadata directory (or "gitdir:" file). */
    public static final Range DOT_GIT = Range.of(".git");

    private final Path path;
    private final RepositoryProvider provider;
    private final RepoLocator locator;
    private final RepositoryConfig settings;
    private Repository repository;
    private boolean disposed;

    public RepoConfig(@NotNull Path path, @NotNull RepositoryProvider provider, @NotNull RepoLocator locator, @NotNull RepositoryConfig settings) {
        this.path = path;
        this.provider = provider;
        this.locator = locator;
        this.settings = settings;
    }

    /** The git directory of the working tree {@code dir}: its ".git" folder or the target of its ".git" file; null if there is none. */
    @Nullable
    public static Path findGitDir(@NotNull Path dir) {
        Path dotGit = dir.resolve(DOT_GIT.getName());
        if (Files.isDirectory(dotGit)) {
            return dotGit;
        }
        return Files.isRegularFile(dotGit) ? readGitDirFile(dotGit) : null;
    }

    /** Whether this program can work with the repository at {@code workTree}: its format version is 0 or 1. */
    public static boolean isSupported(@NotNull Path workTree, @NotNull ExecutionEnvironment environment) {
        Path gitDir = findGitDir(workTree);
        if (gitDir == null) {
            return false;
        }
        org.eclipse.jgit.storage.file.FileBasedConfig config =
                new org.eclipse.jgit.storage.file.FileBasedConfig(ConfigFiles.getCommonDir(gitDir).resolve("config").toFile(), org.eclipse.jgit.util.FS.DETECTED); //NON-NLS
        try {
            config.load();
        }
        catch (IOException | org.eclipse.jgit.errors.ConfigInvalidException e) {
            return false;
        }
        return config.getInt("core", "repositoryformatversion", 0) <= 1; //NON-NLS
    }

    /** The git directory of the repository {@code key}; its ".git" folder when none can be found. */
    @NotNull
    public static Path getGitDir(@NotNull RepoKey key) {
        Path gitDir = findGitDir(key.getPath());
        return gitDir != null ? gitDir : key.getPath().resolve(DOT_GIT.getName());
    }

    /** The directory a ".git" file points to ("gitdir: <path>", relative to the file's folder), null if the file does not say. */
    @Nullable
    public static Path readGitDirFile(@NotNull Path dotGitFile) {
        try {
            String content = new String(Files.readAllBytes(dotGitFile), StandardCharsets.UTF_8).trim();
            if (!content.startsWith("gitdir:")) {
                return null;
            }
            return dotGitFile.getParent().resolve(content.substring("gitdir:".length()).trim()).normalize();
        }
        catch (IOException e) {
            return null;
        }
    }

    /** Where the submodules of the repository at {@code root} keep their git directories. */
    @NotNull
    public static Path getModulesDir(@NotNull Path root) {
        return root.resolve(DOT_GIT.getName()).resolve("modules");
    }

    /** The working tree that core.worktree {@code worktree} names, relative to the git directory. */
    @NotNull
    public static Path resolveWorktree(@NotNull Path gitDir, @NotNull String worktree) {
        return gitDir.resolve(worktree).normalize();
    }

    public static boolean hasSvnRemote(@NotNull RepoConfig repo) {
        return !repo.getConfig().getSubsections("svn-remote").isEmpty();
    }

    /** Whether {@code dir} is the root of a Git repository; fails when it has git metadata that can't be read. */
    public static boolean checkRepository(@NotNull Path dir, @NotNull RepoLocator locator) throws GitException2 {
        Path gitDir = findGitDir(dir);
        if (gitDir == null) {
            return false;
        }
        try (Repository repo = new FileRepositoryBuilder().setGitDir(gitDir.toFile()).setWorkTree(dir.toFile()).setMustExist(true).build()) {
            repo.getConfig();
            if (repo.exactRef(Constants.HEAD) == null) {
                throw new GitException2("'" + gitDir + "' has no HEAD.");
            }
            return true;
        }
        catch (IOException e) {
            throw new GitException2(e);
        }
    }

    /** Whether {@code dir} still is a repository's root: it has git metadata ({@code strict}: which can be read). */
    public static boolean isAvailable(@NotNull Path dir, boolean strict, @NotNull RepoLocator locator) {
        return strict ? isRepository(dir, locator) : findGitDir(dir) != null;
    }

    public static boolean isRepository(@NotNull Path dir, @NotNull RepoLocator locator) {
        try {
            return checkRepository(dir, locator);
        }
        catch (GitException2 e) {
            return false;
        }
    }

    /** The root of the Git repository {@code dir} lies in ({@code dir} itself or the nearest parent that is one), null if none. */
    @Nullable
    public static Path findRoot(@Nullable Path dir, @NotNull RepoLocator locator) {
        for (Path candidate = dir; candidate != null; candidate = candidate.getParent()) {
            if (isAvailable(candidate, false, locator)) {
                return candidate;
            }
        }
        return null;
    }

    /** The config of the repository at the working tree {@code root} (with the user's and system's config beneath it). */
    @NotNull
    public static ReadableConfig readConfig(@NotNull Path root, @NotNull RepoLocator locator) throws GitException2 {
        final Path gitDir = findGitDir(root);
        if (gitDir == null) {
            throw new GitException2("'" + root + "' is not a Git repository.");
        }
        try (Repository repo = new FileRepositoryBuilder().setGitDir(gitDir.toFile()).setWorkTree(root.toFile()).setMustExist(true).build()) {
            return new ReadableConfig(repo.getConfig());
        }
        catch (IOException e) {
            throw new GitException2(e);
        }
    }

    /** The working tree root. */
    @NotNull
    public Path getPath() {
        return path;
    }

    @NotNull
    public RepoKey getRepoKey() {
        return new RepoKey(path);
    }

    @NotNull
    public RepositoryProvider getProvider() {
        return provider;
    }

    @NotNull
    public RepoLocator getLocator() {
        return locator;
    }

    @NotNull
    public Path getGitDir() {
        return getGitDir(new RepoKey(path));
    }

    /** The root of the repository {@code dir} lies in ({@code dir} itself or the nearest parent with git metadata), null if none. */
    @Nullable
    public static Path findRepositoryRoot(@NotNull Path dir, @NotNull ExecutionEnvironment environment) {
        for (Path candidate = dir; candidate != null; candidate = candidate.getParent()) {
            if (findGitDir(candidate) != null) {
                return candidate;
            }
        }
        return null;
    }

    /** Finds the root trees of the repository's commits. */
    @NotNull
    public CommitTrees getTreeIndex() {
        return new CommitTrees(getRepository());
    }

    /** A walk over a tree of the repository (set the tree, then build it). */
    @NotNull
    public TreeWalkBuilder newTreeWalk() {
        return new TreeWalkBuilder(getRepository());
    }

    /** A reader of the repository's commits, for walking them (ahead/behind counts, ...). */
    @NotNull
    public static Provider newProvider(@NotNull RepoConfig repo) {
        try {
            return new Provider(repo.getSource());
        }
        catch (GitException2 e) {
            throw new ConfigException("Cannot open " + repo.getPath() + ": " + e.getMessage(), e);
        }
    }

    /** The commit HEAD points at while it is detached (not on a branch), else null. */
    @Nullable
    public CommitId getDetachedRef() {
        return getCurrentBranch() == null ? getHeadCommit() : null;
    }

    /** Where the repository's files are: working tree, .git directory and the common .git directory of worktrees. */
    @NotNull
    public RepoSource getSource() {
        Path gitDir = getGitDir();
        return new RepoSource(path, gitDir, ConfigFiles.getCommonDir(gitDir));
    }

    @NotNull
    public synchronized Repository getRepository() {
        checkOpen();
        if (repository == null) {
            try {
                repository = new FileRepositoryBuilder().setGitDir(getGitDir().toFile()).setWorkTree(path.toFile()).setMustExist(true).build();
            }
            catch (IOException e) {
                throw new ConfigException("Cannot open the Git repository at " + path + ": " + e.getMessage(), e);
            }
        }
        return repository;
    }

    /** Reads the commits the reflogs name. */
    @NotNull
    public ReflogStore getReflogStore() {
        return new ReflogStore(getRepository());
    }

    /** The repository's .git/config over the user's and the system's config. */
    @NotNull
    public ExecutionEnvironment getEnvironment() {
        return locator.getEnvironment();
    }

    /** Whether Git-LFS is set up for the repository (its filter is configured or it has LFS objects). */
    public boolean hasLfsSupport() {
        return getConfig().getString("filter", "lfs", "clean") != null || Files.isDirectory(getGitDir().resolve("lfs")); //NON-NLS
    }

    @NotNull
    public ConfigStore2 getConfig() {
        return new ConfigStore2(getRepository().getConfig());
    }

    /** The commit (of a submodule) as a compare shows it. */
    @NotNull
    public WorkingTreeEntry readWorkingTreeEntry(@NotNull CommitId commitId) throws GitException2 {
        try (org.eclipse.jgit.revwalk.RevWalk walk = new org.eclipse.jgit.revwalk.RevWalk(getRepository())) {
            org.eclipse.jgit.revwalk.RevCommit commit = walk.parseCommit(IdConverter.toObjectId(commitId));
            org.eclipse.jgit.lib.PersonIdent author = commit.getAuthorIdent();
            return new WorkingTreeEntry(commitId, commit.getShortMessage(), author.getName() + " <" + author.getEmailAddress() + ">",
                    author.getWhenAsInstant().toEpochMilli());
        }
        catch (java.io.IOException e) {
            throw new GitException2("Can't read commit " + commitId.getHash() + ": " + e.getMessage(), e);
        }
    }

    /** A new reader of the object database. */
    @NotNull
    public org.eclipse.jgit.lib.ObjectReader getObjectReader() {
        return getRepository().newObjectReader();
    }

    /** The index as read now; {@code null} for a bare repository. */
    @Nullable
    public IndexAccess getIndex() {
        return IndexAccess.read(getRepository());
    }

    @NotNull
    public ConfigFiles getConfigFiles() {
        return new ConfigFiles(getRepository());
    }

    public boolean isBare() {
        return getRepository().isBare();
    }

    public boolean hasWorkingTree() {
        return !isBare();
    }

    @Nullable
    public CommitId getHeadCommit() {
        return resolveCommit(BranchName.HEAD);
    }

    /** Reads the commits the refs point to. */
    @NotNull
    public TagStore getTagStore() {
        return new TagStore(this);
    }

    /** How the commit messages are read: git-svn clones carry a git-svn-id line. */
    @NotNull
    public RepoOptions getOptions() {
        return hasSvnRemote(this) ? CommitMessageParser.INSTANCE : RepoOptions.DEFAULT;
    }

    /** The refs of the repository as they are now. */
    @NotNull
    RefGraph loadRefGraph(@NotNull TreeCache treeCache) {
        return new RefGraph(this);
    }

    /** The commit with the given id, null if the repository does not have it. */
    @Nullable
    public CommitInfo getCommit(@NotNull CommitId commitId) {
        try (RevWalk walk = new RevWalk(getRepository())) {
            return new CommitInfo(CommitRecord.of(walk.parseCommit(IdConverter.toObjectId(commitId))));
        }
        catch (org.eclipse.jgit.errors.MissingObjectException | org.eclipse.jgit.errors.IncorrectObjectTypeException e) {
            return null;
        }
        catch (IOException e) {
            throw new ConfigException("Cannot read commit " + commitId.getHash() + " of " + path + ": " + e.getMessage(), e);
        }
    }

    /** The refs of the repository with their reflogs. */
    @NotNull
    public ConfigFiles getRemoteRefs() {
        return getConfigFiles();
    }

    /** The commit's parents, author, committer and message. */
    @NotNull
    public CommitDetails getCommitDetails(@NotNull CommitId commitId) throws GitException2 {
        try (RevWalk walk = new RevWalk(getRepository())) {
            return CommitDetails.of(walk.parseCommit(IdConverter.toObjectId(commitId)));
        }
        catch (IOException e) {
            throw new GitException2("Can't read commit " + commitId.getHash() + ": " + e.getMessage(), e);
        }
    }

    /** The checked-out branch, null when HEAD is detached. */
    @Nullable
    public BranchName getCurrentBranch() {
        try {
            Ref head = getRepository().exactRef(Constants.HEAD);
            return head != null && head.isSymbolic() ? new BranchName(head.getTarget().getName()) : null;
        }
        catch (IOException e) {
            throw new ConfigException("Cannot read HEAD of " + path + ": " + e.getMessage(), e);
        }
    }

    /** The commit a ref points to (tags peeled), null if the ref does not exist. */
    @Nullable
    public CommitId resolveCommit(@NotNull BranchName ref) {
        try {
            ObjectId id = getRepository().resolve(ref.getFullName() + "^{commit}");
            return id != null ? new CommitId(id.name()) : null;
        }
        catch (IOException e) {
            throw new ConfigException("Cannot resolve " + ref + " in " + path + ": " + e.getMessage(), e);
        }
    }

    /** The commit a branch, other ref or commit resolves to (tags peeled), null if there is none. */
    @Nullable
    public CommitId resolveCommit(@NotNull Branch ref) {
        if (ref instanceof BranchName) {
            return resolveCommit((BranchName) ref);
        }
        try {
            ObjectId id = getRepository().resolve((ref instanceof RefName ? ((RefName) ref).getFullName() : ref.getName()) + "^{commit}");
            return id != null ? new CommitId(id.name()) : null;
        }
        catch (IOException e) {
            throw new ConfigException("Cannot resolve " + ref.getName() + " in " + path + ": " + e.getMessage(), e);
        }
    }

    /** The first line of the commit's message. */
    @NotNull
    public String describeCommit(@NotNull CommitId id) {
        try (RevWalk walk = new RevWalk(getRepository())) {
            return walk.parseCommit(ObjectId.fromString(id.getHash())).getShortMessage();
        }
        catch (IOException e) {
            throw new ConfigException("Cannot read commit " + id + " of " + path + ": " + e.getMessage(), e);
        }
    }

    public boolean hasObject(@NotNull CommitId id) {
        try {
            return getRepository().getObjectDatabase().has(ObjectId.fromString(id.getHash()));
        }
        catch (IOException e) {
            return false;
        }
    }

    public boolean isMerging() {
        RepositoryState state = getRepository().getRepositoryState();
        return state == RepositoryState.MERGING || state == RepositoryState.MERGING_RESOLVED;
    }

    public boolean isRebasing() {
        return getRepository().getRepositoryState().isRebasing();
    }

    public boolean isCherryPicking() {
        RepositoryState state = getRepository().getRepositoryState();
        return state == RepositoryState.CHERRY_PICKING || state == RepositoryState.CHERRY_PICKING_RESOLVED;
    }

    public boolean canCommit() {
        return getRepository().getRepositoryState().canCommit();
    }

    public void checkOpen() {
        if (disposed) {
            throw new IllegalStateException("Repository " + path + " has already been closed");
        }
    }

    /** Marks the start of a piece of work on the repository; it must be open. */
    public void acquire() {
        checkOpen();
    }

    /** Gives the repository back to the provider it came from. */
    public void release() {
        provider.close(this);
    }

    public synchronized void dispose() {
        if (repository != null) {
            repository.close();
            repository = null;
        }
        disposed = true;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
