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
