package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The refs and remotes of a repository, as read at one moment. */
public final class RepoRefs {

    private final Map<BranchName, CommitId> refs;
    @Nullable
    private final BranchName headBranch;
    private final List<RefInfo> remotes;
    private final ReadableConfig config;

    private RepoRefs(@NotNull Map<BranchName, CommitId> refs, @Nullable BranchName headBranch, @NotNull List<RefInfo> remotes,
                     @NotNull ReadableConfig config) {
        this.refs = refs;
        this.headBranch = headBranch;
        this.remotes = remotes;
        this.config = config;
    }

    @NotNull
    public static RepoRefs empty() {
        return new RepoRefs(Collections.emptyMap(), null, Collections.emptyList(), new ReadableConfig(new Config()));
    }

    /** Reads the refs (tags peeled to their commits) and the remotes of {@code repo}. */
    @NotNull
    public static RepoRefs load(@NotNull RepoConfig repo) {
        Repository repository = repo.getRepository();
        Map<BranchName, CommitId> refs = new HashMap<>();
        try {
            for (Ref ref : repository.getRefDatabase().getRefs()) {
                Ref peeled = ref.isPeeled() ? ref : repository.getRefDatabase().peel(ref);
                ObjectId id = peeled.getPeeledObjectId() != null ? peeled.getPeeledObjectId() : peeled.getObjectId();
                if (id != null) {
                    refs.put(new BranchName(ref.getName()), new CommitId(id.name()));
                }
            }
        }
        catch (IOException e) {
            throw new ConfigException("Cannot read the refs of " + repo.getPath() + ": " + e.getMessage(), e);
        }
        StoredConfig stored = repository.getConfig();
        ReadableConfig config = new ReadableConfig(stored);
        return new RepoRefs(refs, repo.getCurrentBranch(), RefInfo.readAll(config), config);
    }

    /** The local branches and, with {@code includeRemote}, the remote-tracking ones, sorted by name. */
    @NotNull
    public List<BranchName> getBranchState(boolean includeRemote) {
        List<BranchName> branches = new ArrayList<>();
        for (BranchName ref : refs.keySet()) {
            if (ref.isLocal() || includeRemote && ref.isRemote()) {
                branches.add(ref);
            }
        }
        branches.sort(java.util.Comparator.comparing(BranchName::getName));
        return branches;
    }

    @Nullable
    public BranchName getHeadBranch() {
        return headBranch;
    }

    public boolean containsBranch(@NotNull BranchName ref) {
        return refs.containsKey(ref);
    }

    @Nullable
    public CommitId getCommitId(@NotNull BranchName ref) {
        return refs.get(ref);
    }

    @NotNull
    public List<RefInfo> getRefInfos() {
        return remotes;
    }

    /** The ref {@code branch} with its commit and, for a local branch, the remotes it fetches from and pushes to; null when there is no such ref. */
    @Nullable
    public RefEntry3 getEntry(@NotNull BranchName branch) {
        CommitId commitId = refs.get(branch);
        if (commitId == null) {
            return null;
        }
        return branch.isLocal()
               ? new RefEntry3(branch, commitId, findRemoteOf("remote", branch), findRemoteOf("pushRemote", branch))
               : new RefEntry3(branch, commitId, null, null);
    }

    /** The ref {@code branch} as an entry; a local branch that tracks a branch is a {@link TrackingRefEntry} of it. Null when there is no such ref. */
    @Nullable
    public RefEntry find(@NotNull BranchName branch) {
        RefEntry3 entry = getEntry(branch);
        TrackingInfo tracking = entry != null && branch.isLocal() ? findTracking(branch) : null;
        return tracking == null ? entry
               : new TrackingRefEntry(branch, entry.getCommitId(), entry.getFetchRefInfo(), entry.getPushRefInfo(), tracking.getUpstream());
    }

    /** Remotes that have remote-tracking branches (refs/remotes/&lt;name&gt;/...) but no remote.&lt;name&gt;.url. */
    @NotNull
    public List<RefInfo> getAdditionalRemotes() {
        Set<String> names = new TreeSet<>();
        for (BranchName ref : refs.keySet()) {
            RemoteName remote = ref.getRemoteName();
            if (remote != null && RefInfo.find(remotes, remote.getName()) == null) {
                names.add(remote.getName());
            }
        }
        List<RefInfo> result = new ArrayList<>();
        for (String name : names) {
            result.add(new RefInfo(name, "", false, false));
        }
        return result;
    }

    /** The URLs of the repository's git-svn remotes (svn-remote.&lt;name&gt;.url). */
    @NotNull
    public List<String> getSvnRoots() {
        List<String> roots = new ArrayList<>();
        for (String remote : config.getSubsections("svn-remote")) {
            String url = config.getString("svn-remote", remote, "url");
            if (url != null) {
                roots.add(url);
            }
        }
        return roots;
    }

    /** The git-svn remotes that have a URL, for fetching from them. */
    @NotNull
    public List<SvnRemote> getSvnRemotes() {
        List<SvnRemote> remotes = new ArrayList<>();
        for (String remote : config.getSubsections("svn-remote")) {
            if (config.getString("svn-remote", remote, "url") != null) {
                remotes.add(new SvnRemote(new SvnLocation(remote)));
            }
        }
        return remotes;
    }

    /** The git-svn remotes of the repository (svn-remote.&lt;id&gt;). */
    @NotNull
    public List<RemoteBranch> getBranches() {
        List<RemoteBranch> branches = new ArrayList<>();
        for (String remote : config.getSubsections("svn-remote")) {
            if (config.getString("svn-remote", remote, "url") != null) {
                branches.add(new RemoteBranch(new SvnLocation(remote)));
            }
        }
        return branches;
    }

    /** The local branches with their commits. */
    @NotNull
    public List<RefEntry> getLocal() {
        List<RefEntry> entries = new ArrayList<>();
        refs.forEach((ref, commit) -> {
            if (ref.isLocal()) {
                entries.add(new RefEntry(ref, commit));
            }
        });
        return entries;
    }

    /** The remote-tracking branches (without the remotes' "HEAD") with their commits. */
    @NotNull
    public List<RefEntry> getRemote() {
        List<RefEntry> entries = new ArrayList<>();
        refs.forEach((ref, commit) -> {
            if (ref.isRemote(false)) {
                entries.add(new RefEntry(ref, commit));
            }
        });
        return entries;
    }

    /** What the local branch tracks, null when it tracks nothing. */
    @Nullable
    public TrackingEntry getTracking(@NotNull BranchName branch) {
        TrackingInfo tracking = findTracking(branch);
        return tracking != null ? new TrackingEntry(branch, tracking.getUpstream()) : null;
    }

    /** Whether the remote-tracking ref is only kept here: its remote is not configured, so there is no remote to delete it from. */
    public boolean isTracked(@NotNull BranchName branch) {
        RemoteName remote = branch.getRemoteName();
        return remote != null && getRefInfo(remote) == null;
    }

    /** The local branches that track a branch of {@code remote}, each with its commit. */
    @NotNull
    public List<RefEntry> getRefs(@NotNull RefInfo remote) {
        List<RefEntry> entries = new ArrayList<>();
        for (Map.Entry<BranchName, CommitId> ref : refs.entrySet()) {
            TrackingInfo tracking = ref.getKey().isLocal() ? findTracking(ref.getKey()) : null;
            RemoteName upstreamRemote = tracking != null ? tracking.getUpstream().getRemoteName() : null;
            if (upstreamRemote != null && upstreamRemote.getName().equals(remote.getName())) {
                entries.add(new RefEntry(ref.getKey(), ref.getValue()));
            }
        }
        return entries;
    }

    /** Makes the local branch track {@code upstream} (branch.&lt;name&gt;.remote/merge), or nothing when it is null. */
    public static void syncRef(@NotNull BranchName branch, @Nullable BranchName upstream, @NotNull ProgressMonitor3 monitor, @NotNull RepoContext4 context) {
        ConfigStore2 config = context.getRepoConfig().getConfig();
        config.beginEdit();
        RemoteName remote = upstream != null ? upstream.getRemoteName() : null;
        if (upstream == null) {
            config.unset("branch", branch.getName(), "remote");
            config.unset("branch", branch.getName(), "merge");
            monitor.onInfo("Branch '" + branch.getName() + "' no longer tracks a branch.");
        } else {
            config.setString("branch", branch.getName(), "remote", remote != null ? remote.getName() : ".");
            config.setString("branch", branch.getName(), "merge",
                             remote != null ? BranchName.HEADS + upstream.getName().substring(remote.getName().length() + 1) : upstream.getFullName());
        }
        config.save();
    }

    /** The branch at its remote that the remote-tracking branch mirrors ("origin/master": "master"); null for other refs or an unknown remote. */
    @Nullable
    public static BranchName findRemoteBranch(@NotNull BranchName branch, @NotNull RepoContext4 repository) {
        RemoteName remote = branch.getRemoteName();
        if (remote == null || load(repository.getRepoConfig()).getRefInfo(remote) == null) {
            return null;
        }
        return BranchName.of(branch.getName().substring(remote.getName().length() + 1));
    }

    @Nullable
    public RefInfo getRefInfo(@NotNull RemoteName remote) {
        return RefInfo.find(remotes, remote.getName());
    }

    /** The remote the current branch tracks (branch.&lt;name&gt;.remote), else the default remote. */
    @Nullable
    public RefInfo getCurrentRefInfo() {
        RefInfo tracked = headBranch != null ? findRemoteOf("remote", headBranch) : null;
        return tracked != null ? tracked : getDefault();
    }

    /** The remote pushes go to: branch.&lt;name&gt;.pushRemote, remote.pushDefault, else the current branch's remote. */
    @Nullable
    public RefInfo getDefaultPushRefInfo() {
        RefInfo pushRemote = headBranch != null ? findRemoteOf("pushRemote", headBranch) : null;
        if (pushRemote == null) {
            String pushDefault = config.getString("remote", null, "pushDefault");
            pushRemote = pushDefault != null ? RefInfo.find(remotes, pushDefault) : null;
        }
        return pushRemote != null ? pushRemote : getCurrentRefInfo();
    }

    /**
     * What the local branch tracks (branch.&lt;name&gt;.remote and .merge): a branch of a remote, or a local branch when
     * the remote is "."; null when it tracks nothing.
     */
    @Nullable
    public TrackingInfo findTracking(@NotNull BranchName branch) {
        String remote = config.getString("branch", branch.getName(), "remote");
        String merge = config.getString("branch", branch.getName(), "merge");
        if (remote == null || merge == null) {
            return null;
        }
        BranchName merged = new BranchName(merge.startsWith("refs/") ? merge : BranchName.HEADS + merge);
        if (remote.equals(".")) {
            return new UntrackedInfo(merged);
        }
        String rebase = config.getString("branch", branch.getName(), "rebase");
        FetchMode mode = FetchMode.parse(rebase);
        return new RemoteTrackingInfo(BranchName.ofRemote(remote, merged.getName()), mode != null ? Boolean.valueOf(mode.isRebase()) : null);
    }

    /** The upstreams of the local branches, for showing the tracking relations in the Branches view. */
    @NotNull
    public HeadSource getHeadSource() {
        Map<BranchName, BranchName> upstreams = new HashMap<>();
        for (BranchName ref : refs.keySet()) {
            TrackingInfo tracking = ref.isLocal() ? findTracking(ref) : null;
            if (tracking != null) {
                upstreams.put(ref, tracking.getUpstream());
            }
        }
        return new HeadSource(upstreams);
    }

    /**
     * The remote-tracking branch the local {@code branch} tracks and its remote (first, second); null when it tracks
     * none, tracks a local branch while {@code remoteOnly}, tracks a remote other than {@code remote} (if given), or
     * the remote-tracking branch does not exist while {@code mustExist}.
     */
    @Nullable
    public ConfirmActionPair<BranchName, RefInfo> findTrackedBranch(@NotNull BranchName branch, @Nullable RefInfo remote, boolean remoteOnly, boolean mustExist) {
        TrackingInfo tracking = findTracking(branch);
        if (tracking == null || remoteOnly && tracking instanceof UntrackedInfo) {
            return null;
        }
        BranchName upstream = tracking.getUpstream();
        RefInfo upstreamRemote = findRemoteOf("remote", branch);
        if (remote != null && !remote.equals(upstreamRemote) || mustExist && !refs.containsKey(upstream)) {
            return null;
        }
        return new ConfirmActionPair<>(upstream, upstreamRemote);
    }

    /** Where {@code branch} is pushed to: the push remote (see {@link #getDefaultPushRefInfo}) and the branch of the same name; null without a remote. */
    @Nullable
    public UpstreamInfo findUpstream(@NotNull BranchName branch) {
        RefInfo remote = findRemoteOf("pushRemote", branch);
        if (remote == null) {
            String pushDefault = config.getString("remote", null, "pushDefault");
            remote = pushDefault != null ? RefInfo.find(remotes, pushDefault) : null;
        }
        if (remote == null) {
            remote = findRemoteOf("remote", branch);
        }
        if (remote == null) {
            remote = getDefault();
        }
        return remote != null ? new UpstreamInfo(remote, branch) : null;
    }

    /**
     * Where the local {@code branch} is pushed to (first: the same-named branch of its push remote, which must be
     * {@code remote} if given) and the branch it tracks (second); with {@code mustExist} only branches that exist. Null if neither.
     */
    @Nullable
    public DiffPair<BranchName, BranchName> getPair(@NotNull BranchName branch, @Nullable RefInfo remote, boolean mustExist) {
        UpstreamInfo upstream = findUpstream(branch);
        BranchName push = upstream != null && (remote == null || remote.equals(upstream.getRemote()))
                          ? BranchName.ofRemote(upstream.getRemote().getName(), branch.getName()) : null;
        if (push != null && mustExist && !refs.containsKey(push)) {
            push = null;
        }
        TrackingInfo tracking = findTracking(branch);
        BranchName tracked = tracking != null && (!mustExist || refs.containsKey(tracking.getUpstream())) ? tracking.getUpstream() : null;
        return push != null || tracked != null ? new DiffPair<>(push, tracked) : null;
    }

    /**
     * The branch {@code branch} was started from, as git-flow records it (gitflow.branch.&lt;name&gt;.base): first the
     * local branch (none if {@code remoteOnly}), second its remote-tracking branches (only of {@code remote} if given);
     * with {@code mustExist} only branches that exist. Null when no base is recorded.
     */
    @Nullable
    public ConfirmActionPair<List<BranchName>, List<BranchName>> getParentPair(@NotNull BranchName branch, @Nullable RefInfo remote, boolean remoteOnly, boolean mustExist) {
        String base = config.getString("gitflow", "branch." + branch.getName(), "base");
        if (base == null) {
            return null;
        }
        BranchName local = BranchName.of(base);
        List<BranchName> locals = new ArrayList<>();
        if (!remoteOnly && (!mustExist || refs.containsKey(local))) {
            locals.add(local);
        }
        List<BranchName> remoteBranches = new ArrayList<>();
        for (RefInfo info : remotes) {
            BranchName candidate = BranchName.ofRemote(info.getName(), local.getName());
            if ((remote == null || remote.equals(info)) && (!mustExist || refs.containsKey(candidate))) {
                remoteBranches.add(candidate);
            }
        }
        return new ConfirmActionPair<>(locals, remoteBranches);
    }

    @Nullable
    private RefInfo findRemoteOf(@NotNull String key, @NotNull BranchName branch) {
        String remote = config.getString("branch", branch.getName(), key);
        return remote != null ? RefInfo.find(remotes, remote) : null;
    }

    @Nullable
    private RefInfo getDefault() {
        for (RefInfo remote : remotes) {
            if (remote.isDefault()) {
                return remote;
            }
        }
        return null;
    }
}
