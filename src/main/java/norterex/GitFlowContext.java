package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the actions know of one repository: a snapshot of its HEAD, state and config, read when it was made. */
public class GitFlowContext extends RepoKey {

    private final RepoState state;
    private final RepositoryStateType stateType;
    @Nullable
    private final CommitId headCommit;
    @Nullable
    private final BranchName headBranch;
    private final ReadableConfig config;
    @Nullable
    private final String commitTemplate;
    private final boolean conflicts;
    @NotNull
    private RepoRefs refs = RepoRefs.empty();
    @Nullable
    private RebaseState rebaseState;
    @NotNull
    private RebaseStatus rebaseStatus = new RebaseStatus(false, null, null);
    @NotNull
    private CommitOptions mergeInfo = new CommitOptions();
    @Nullable
    private WorktreeState worktreeState;
    @Nullable
    private GerritRemoteResolver gerritResolver;
    @NotNull
    private RemoteHead remoteHead = new RemoteHead(null, null);
    @NotNull
    private RepoStatistics statistics = new RepoStatistics(0);
    @NotNull
    private RepoStatus status = RepoStatus.NORMAL;
    @NotNull
    private MergeHeads mergeHeads = new MergeHeads(new ArrayList<>());
    @Nullable
    private RevisionInfo revisionInfo;

    protected GitFlowContext(@NotNull Path root, @NotNull RepoState state, @NotNull RepositoryStateType stateType, @Nullable CommitId headCommit, @Nullable BranchName headBranch,
                             @NotNull ReadableConfig config, @Nullable String commitTemplate, boolean conflicts) {
        super(root);
        this.state = state;
        this.stateType = stateType;
        this.headCommit = headCommit;
        this.headBranch = headBranch;
        this.config = config;
        this.commitTemplate = commitTemplate;
        this.conflicts = conflicts;
    }

    /** Reads the snapshot of the repository at {@code root}, opened as {@code repo}. */
    @NotNull
    public static GitFlowContext create(@NotNull Path root, @NotNull RepoConfig repo) {
        Repository repository = repo.getRepository();
        RepoState state = repository.isBare() ? RepoState.IDLE : RepoState.READY;
        boolean conflicts = false;
        if (!repository.isBare()) {
            try {
                conflicts = DirCache.read(repository).hasUnmergedPaths();
            }
            catch (IOException e) {
                throw new ConfigException("Cannot read the index of " + root + ": " + e.getMessage(), e);
            }
        }
        ConfigStore2 config = repo.getConfig();
        GitFlowContext context = new GitFlowContext(root, state, toStateType(repository.getRepositoryState()), repo.getHeadCommit(), repo.getCurrentBranch(), config,
                readCommitTemplate(repo.getGitDir(), config), conflicts);
        long refsStart = System.currentTimeMillis();
        context.refs = RepoRefs.load(repo);
        context.statistics = new RepoStatistics(System.currentTimeMillis() - refsStart);
        context.gerritResolver = GerritRemoteResolver.detect(repo, context.refs);
        context.rebaseState = context.stateType == RepositoryStateType.REBASING ? RebaseState.read(repo.getGitDir()) : null;
        context.rebaseStatus = RebaseStatus.read(repo.getGitDir());
        context.mergeInfo = new CommitOptions(context.stateType != RepositoryStateType.NONE ? readFile(repo.getGitDir().resolve("MERGE_MSG")) : null);
        context.mergeInfo.setRepositoryState(context.stateType);
        context.worktreeState = WorktreeState.forRepository(repo);
        String tracking = context.headBranch != null ? new org.eclipse.jgit.lib.BranchConfig(repository.getConfig(), context.headBranch.getName()).getTrackingBranch() : null;
        context.remoteHead = new RemoteHead(tracking != null ? repo.resolveCommit(new BranchName(tracking)) : null, context.headCommit);
        context.status = Files.exists(repo.getGitDir().resolve("index.lock")) ? RepoStatus.LOCKED : RepoStatus.NORMAL;
        String mergeHead = context.stateType != RepositoryStateType.NONE ? readFile(repo.getGitDir().resolve("MERGE_HEAD")) : null;
        if (mergeHead != null) {
            for (String line : mergeHead.split("\n")) {
                if (!line.isBlank()) {
                    context.mergeHeads.getItems().add(new CommitId(line.trim()));
                }
            }
        }
        context.revisionInfo = context.getRemoteConfig() != null && context.headCommit != null ? readRevision(repository, context.headCommit) : null;
        return context;
    }

    /**
     * Fresh snapshots of the repositories (keys or snapshots), read through their environments; a repository
     * that is gone or can't be read any more is left out.
     */
    @NotNull
    public static Set<GitFlowContext> filter(@NotNull Set repositories, @NotNull ClientEnvironmentFactory factory) {
        Set<GitFlowContext> result = new LinkedHashSet<>();
        for (Object repository : repositories) {
            RepoKey key = repository instanceof GitFlowContext ? ((GitFlowContext) repository).getRepoKey() : (RepoKey) repository;
            try (RepoContext4 env = factory.createClientEnvironment(key)) {
                if (env.isValid()) {
                    result.add(create(key.getPath(), env.getRepoConfig()));
                }
            }
            catch (ConfigException e) {
                // left out: no longer a readable repository
            }
        }
        return result;
    }

    /** A fresh snapshot of the repository of {@code old}. */
    @NotNull
    public static GitFlowContext update(@NotNull GitFlowContext old, @NotNull RepoConfig repo) {
        return create(old.getPath(), repo);
    }

    @NotNull
    private static RepositoryStateType toStateType(@NotNull RepositoryState state) {
        switch (state) {
            case MERGING:
            case MERGING_RESOLVED:
                return RepositoryStateType.MERGING;
            case REBASING:
            case REBASING_REBASING:
            case REBASING_MERGE:
            case REBASING_INTERACTIVE:
            case APPLY:
                return RepositoryStateType.REBASING;
            case CHERRY_PICKING:
            case CHERRY_PICKING_RESOLVED:
                return RepositoryStateType.CHERRY_PICKING;
            case REVERTING:
            case REVERTING_RESOLVED:
                return RepositoryStateType.REVERTING;
            case BISECTING:
                return RepositoryStateType.BISECTING;
            default:
                return RepositoryStateType.NONE;
        }
    }

    /** The message a commit starts with: the prepared MERGE_MSG or SQUASH_MSG, else the commit.template file. */
    @Nullable
    private static String readCommitTemplate(@NotNull Path gitDir, @NotNull ReadableConfig config) {
        for (String name : new String[]{"MERGE_MSG", "SQUASH_MSG"}) {
            String message = readFile(gitDir.resolve(name));
            if (message != null) {
                return message;
            }
        }
        String template = config.getString("commit", null, "template");
        if (template == null) {
            return null;
        }
        if (template.startsWith("~/")) {
            template = System.getProperty("user.home") + template.substring(1);
        }
        return readFile(gitDir.getParent().resolve(template));
    }

    /** The SVN revision of a git-svn commit, from its git-svn-id line; null when it has none. */
    @Nullable
    private static RevisionInfo readRevision(@NotNull Repository repository, @NotNull CommitId commit) {
        try (RevWalk walk = new RevWalk(repository)) {
            return new RevisionInfo(new GitSvnIdMetadata().parse(walk.parseCommit(ObjectId.fromString(commit.getHash())).getFullMessage()).getRevision());
        }
        catch (IOException | ValueFormatException e) {
            return null;
        }
    }

    @Nullable
    private static String readFile(@NotNull Path file) {
        try {
            return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
        }
        catch (IOException e) {
            return null;
        }
    }

    @NotNull
    public RepoKey getRepoKey() {
        return new RepoKey(getPath());
    }

    /** The upstream configuration of the branches, as read with this snapshot. */
    @NotNull
    public UpstreamSettings getSettings() {
        return new UpstreamSettings(config, refs);
    }

    @NotNull
    public RepoState getState() {
        return state;
    }

    /** Whether the interrupted clone can be restarted: it is still cloning and knows the remote it clones from ("origin"). */
    public boolean isCloneRestartable() {
        return state == RepoState.CLONING && config.getString("remote", "origin", "url") != null;
    }

    /** The operation (merge, rebase, ...) the repository is in the middle of. */
    @NotNull
    public RepositoryStateType getStateType() {
        return stateType;
    }

    @Nullable
    public CommitId getHeadCommit() {
        return headCommit;
    }

    /** The checked-out branch, null when HEAD is detached. */
    @Nullable
    public BranchName getHeadBranch() {
        return headBranch;
    }

    public boolean isDetachedHead() {
        return headBranch == null;
    }

    @NotNull
    public ReadableConfig getConfig() {
        return config;
    }

    /** The repository's Git-Flow configuration, or null when Git-Flow is not set up. */
    @Nullable
    public GitFlowConfig getGitFlowConfig() {
        return GitFlowConfig.fromReadableConfig(config);
    }

    /** The SVN remote (svn-remote.&lt;id&gt;) of a git-svn clone; null for a plain Git repository. */
    @Nullable
    public RemoteConfig getRemoteConfig() {
        for (String id : config.getSubsections("svn-remote")) {
            String url = config.getString("svn-remote", id, "url");
            if (url != null) {
                return new RemoteConfig(new SvnLocation(id), url, true);
            }
        }
        return null;
    }

    /** Whether Git-Flow is set up for the repository. */
    public boolean isActive() {
        return getGitFlowConfig() != null;
    }

    @Nullable
    public String getCommitTemplate() {
        return commitTemplate;
    }

    /** The Gerrit remotes of the repository (it has Gerrit's commit-msg hook), null when it is no Gerrit clone. */
    @Nullable
    public GerritRemoteResolver getGerritResolver() {
        return gerritResolver;
    }

    /** How long reading the snapshot took. */
    @NotNull
    public RepoStatistics getStatistics() {
        return statistics;
    }

    /** The refs and remotes as read with the snapshot. */
    @NotNull
    public RepoRefs getRefs() {
        return refs;
    }

    /** The rebase the repository is in the middle of, null when not rebasing (or not stopped at a commit). */
    @Nullable
    public RebaseState getRebaseState() {
        return rebaseState;
    }

    /** Whether a rebase is in progress, and the commit and kind of step it stopped at. */
    @NotNull
    public RebaseStatus getRebaseStatus() {
        return rebaseStatus;
    }

    /** The state of a merge, cherry-pick or revert in progress, with the message git prepared for it (MERGE_MSG). */
    @NotNull
    public CommitOptions getMergeInfo() {
        return mergeInfo;
    }

    /** Whether a forced push replaces revisions of an SVN repository (a git-svn clone) rather than commits of a Git remote. */
    public boolean isRemoteOverwrite() {
        return !config.getSubsections("svn-remote").isEmpty();
    }

    /** The linked worktrees of the repository; null when it has none (or they can't be read). */
    @Nullable
    public WorktreeState getWorktreeState() {
        return worktreeState;
    }

    /** The tip of the branch HEAD's branch tracks (null when it tracks none) and HEAD's commit. */
    @NotNull
    public RemoteHead getRemoteHead() {
        return remoteHead;
    }

    /** Whether the repository has a working tree (is not bare). */
    public boolean getWorkingTree() {
        return state != RepoState.IDLE;
    }

    /** Whether the index has unmerged (conflicting) entries. */
    public boolean hasConflicts() {
        return conflicts;
    }

    /** Whether the repository can be used: LOCKED while another git holds its index lock. */
    @Nullable
    public RepoStatus getStatus() {
        return status;
    }

    /** Whether the repository's directory is gone since it was added. */
    public boolean isMissing() {
        return !Files.isDirectory(getPath());
    }

    /** The commit HEAD points to when detached, else null. */
    @Nullable
    public DetachedRef getDetachedRef() {
        return headBranch == null && headCommit != null ? new DetachedRef(headCommit) : null;
    }

    /** The SVN revision HEAD was made from (git-svn clones), else null. */
    @Nullable
    public RevisionInfo getRevisionInfo() {
        return revisionInfo;
    }

    /** The branches that point at HEAD's commit. */
    @NotNull
    public List<BranchName> getRefNames() {
        List<BranchName> names = new ArrayList<>();
        for (BranchName ref : refs.getBranchState(true)) {
            if (headCommit != null && headCommit.equals(refs.getCommitId(ref))) {
                names.add(ref);
            }
        }
        return names;
    }

    /** The commits being merged into HEAD (MERGE_HEAD). */
    @NotNull
    public MergeHeads getMergeHeads() {
        return mergeHeads;
    }
}
