// Stands in for the maker's svngitkit repository (GsRepository): a git-svn clone opened with JGit, its SVN side read from the git-svn config.
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Repository2 implements AutoCloseable {
    private static final Pattern GIT_SVN_ID = Pattern.compile("^git-svn-id: \\S+@(\\d+) \\S+", Pattern.MULTILINE);

    private final Repository repository;
    @Nullable
    private final SvnAuthProvider authProvider;
    private final PlatformSupport platform;

    private Repository2(@NotNull Repository repository, @Nullable SvnAuthProvider authProvider, @NotNull PlatformSupport platform) {
        this.repository = repository;
        this.authProvider = authProvider;
        this.platform = platform;
    }

    @NotNull
    public static Repository2 open(@NotNull File workTree, @Nullable SvnAuthProvider authProvider, @NotNull PlatformSupport platform) throws VcsException, GitException2 {
        try {
            FileRepositoryBuilder builder = new FileRepositoryBuilder().findGitDir(workTree).setMustExist(true);
            if (builder.getGitDir() == null) {
                throw new GitException2("Not a Git repository: " + workTree);
            }
            return new Repository2(builder.build(), authProvider, platform);
        } catch (IOException | IllegalArgumentException e) {
            throw VcsException.wrap(e);
        }
    }

    /** Whether the program runs with SVN repositories opened read-only (system property {@code svn.readOnly}). */
    public static boolean isReadOnly() {
        return Boolean.getBoolean("svn.readOnly");
    }

    @NotNull
    public Repository getRepository() {
        return repository;
    }

    @Nullable
    public SvnAuthProvider getAuthProvider() {
        return authProvider;
    }

    @NotNull
    public PlatformSupport getPlatformSupport() {
        return platform;
    }

    @NotNull
    public File getGitDir() {
        return repository.getDirectory();
    }

    @NotNull
    public StoredConfig getConfig() {
        return repository.getConfig();
    }

    public boolean isValid() {
        return repository.getDirectory().isDirectory() && new File(repository.getDirectory(), "HEAD").isFile();
    }

    public boolean isBare() {
        return repository.isBare();
    }

    /** Whether the repository has an {@code svn-remote} section. */
    public boolean isSvnRepository() {
        return !getConfig().getSubsections("svn-remote").isEmpty();
    }

    /** Whether the SVN metadata is plain git-svn's ({@code .git/svn}), which only part of the translation options apply to. */
    public boolean isCompatibilityMode() {
        return new File(getGitDir(), "svn").isDirectory();
    }

    @NotNull
    public SvnLayout getSvnLayout() {
        return SvnLayout.read(getConfig(), SvnLocation.DEFAULT.getId(), isCompatibilityMode());
    }

    @NotNull
    public SvnConfig getSvnConfig() {
        String encoding = getConfig().getString("i18n", null, "commitEncoding");
        return new SvnConfig(new SvnOptions(), AuthorsMapping.EMPTY, encoding != null ? encoding : "UTF-8");
    }

    @NotNull
    public NodeProps getNodeProps() {
        if (isCompatibilityMode()) {
            // git-svn translates svn:ignore only on request and no other property
            return new NodeProps(false, false, false, false, false);
        }
        return new NodeProps(SvnIntegration.processExternals, SvnIntegration.processIgnores, SvnIntegration.processEols,
                SvnIntegration.processTags, SvnIntegration.processOtherProperties);
    }

    /** Re-reads the config and the refs after git has changed them. */
    public void refreshState() {
        try {
            repository.getConfig().load();
            repository.getRefDatabase().refresh();
        } catch (IOException | ConfigInvalidException e) {
            throw new UncheckedIOException(e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    /** Whether an SVN operation holds the lock of {@code location}. */
    public boolean isLocked(@NotNull SvnLocation location) throws VcsException {
        return getLockFile(location).exists();
    }

    /** The name of the SVN operation holding the lock of {@code location}, or null. */
    @Nullable
    public String getActiveOperation(@NotNull SvnLocation location) throws VcsException {
        File lock = getLockFile(location);
        try {
            return lock.exists() ? new String(Files.readAllBytes(lock.toPath()), StandardCharsets.UTF_8).trim() : null;
        } catch (NoSuchFileException e) {
            return null;
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
    }

    @NotNull
    File getLockFile(@NotNull SvnLocation location) {
        return new File(getGitDir(), "svn/" + location.getId() + ".lock");
    }

    /** The trunk, branches and tags git-svn keeps as refs. */
    @NotNull
    public List getBranches() throws VcsException {
        SvnLayout layout = getSvnLayout();
        List result = new ArrayList();
        try {
            for (Ref ref : repository.getRefDatabase().getRefsByPrefix(Constants.R_REFS)) {
                LogEntry2 entry = layout.toEntry(ref.getName());
                if (entry != null) {
                    result.add(entry);
                }
            }
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
        return result;
    }

    /** The layout branch holding {@code url} below the remote's {@code root}, or null when none does. */
    @Nullable
    @SneakyThrows
    public NodeLocation resolveLocation(@NotNull PathUtil url, @NotNull RevisionContext.Root root) {
        String base = root.getUrl().toString();
        String u = url.toString();
        if (!u.startsWith(base)) {
            return null;
        }
        String path = u.substring(base.length()).replaceAll("^/+", "");
        for (Object o : getBranches()) {
            LogEntry2 branch = (LogEntry2) o;
            String p = branch.getPath();
            if (path.equals(p) || path.startsWith(p + "/")) {
                return new NodeLocation(branch, path.substring(p.length()).replaceAll("^/+", ""));
            }
        }
        return null;
    }

    /** The layout's entry at the SVN path of {@code branch} (whose ref name may miss the clone's prefix), else {@code branch}. */
    @NotNull
    public LogEntry2 toLayoutEntry(@NotNull LogEntry2 branch) throws VcsException {
        for (Object o : getBranches()) {
            if (((LogEntry2) o).getPath().equals(branch.getPath())) {
                return (LogEntry2) o;
            }
        }
        return branch;
    }

    @Nullable
    public CommitRef findRef(@NotNull LogEntry2 branch) throws VcsException {
        try {
            ObjectId id = repository.resolve(branch.getRefName());
            return id == null ? null : CommitRef.of(id);
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
    }

    /** The object a revision string (ref name or id) names. */
    @NotNull
    public CommitRef findCommit(@NotNull String revision) throws VcsException {
        try {
            ObjectId id = repository.resolve(revision);
            if (id == null) {
                throw new VcsException("Unknown revision " + revision);
            }
            return CommitRef.of(id);
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
    }

    /** Whether the local branch that follows {@code branch} has commits SVN has not got. */
    public boolean needsCommit(@NotNull LogEntry2 branch) throws VcsException {
        try {
            ObjectId remote = repository.resolve(branch.getRefName());
            ObjectId local = repository.resolve(getLocalBranch(branch));
            if (local == null || local.equals(remote)) {
                return false;
            }
            if (remote == null) {
                return true;
            }
            try (RevWalk walk = new RevWalk(repository)) {
                return !walk.isMergedInto(walk.parseCommit(local), walk.parseCommit(remote)); // ahead or diverged
            }
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
    }

    /** The local branch that follows {@code branch}: for trunk a checked-out local trunk, else master; otherwise the branch of the same name. */
    @NotNull
    public String getLocalBranch(@NotNull LogEntry2 branch) throws VcsException {
        String local = Constants.R_HEADS + branch.getName();
        try {
            return !branch.isTrunk() || local.equals(repository.getFullBranch()) ? local : Constants.R_HEADS + "master";
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
    }

    /** SVN revision to commit, from the git-svn-id lines of the commits on the SVN refs. */
    @NotNull
    public Map<Long, CommitRef> getRevisionMap() throws VcsException {
        Map<Long, CommitRef> result = new HashMap<>();
        try (RevWalk walk = new RevWalk(repository)) {
            for (Object branch : getBranches()) {
                walk.markStart(walk.parseCommit(repository.resolve(((LogEntry2) branch).getRefName())));
            }
            for (RevCommit commit : walk) {
                Matcher m = GIT_SVN_ID.matcher(commit.getFullMessage());
                if (m.find()) {
                    result.put(Long.parseLong(m.group(1)), CommitRef.of(commit));
                }
            }
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
        return result;
    }

    @NotNull
    public RevCommit lookupCommit(@NotNull CommitRef commit) throws VcsException {
        try (RevWalk walk = new RevWalk(repository)) {
            return walk.parseCommit(CommitRef.toObjectId(commit));
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
    }

    @NotNull
    public CommitRef writeCommit(@NotNull CommitBuilder builder) throws VcsException {
        try (ObjectInserter inserter = repository.newObjectInserter()) {
            ObjectId id = inserter.insert(builder);
            inserter.flush();
            return CommitRef.of(id);
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
    }

    @NotNull
    public WorkingTreeInfo getWorkingTreeInfo() throws VcsException {
        if (repository.isBare()) {
            return new WorkingTreeInfo(null);
        }
        try {
            Ref head = repository.exactRef(Constants.HEAD);
            if (head == null || head.getObjectId() == null) {
                return new WorkingTreeInfo(null);
            }
            return new WorkingTreeInfo(head.isSymbolic() ? CheckoutType.BRANCH_CHECKOUT : CheckoutType.DETACHED_CHECKOUT);
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
    }

    @NotNull
    public Executor getExecutor() {
        return new Executor();
    }

    @Override
    public void close() {
        repository.close();
    }

    /** Runs hook-like command lines of the engine with the shell. */
    public static final class Executor {
        public boolean execute(@NotNull String commandLine, @Nullable Map<String, String> env, @Nullable String workDir, boolean background) {
            ProcessBuilder builder = new ProcessBuilder("sh", "-c", commandLine).inheritIO();
            if (env != null) {
                builder.environment().putAll(env);
            }
            if (workDir != null) {
                builder.directory(new File(workDir));
            }
            try {
                Process process = builder.start();
                return background || process.waitFor() == 0;
            } catch (IOException e) {
                return false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
