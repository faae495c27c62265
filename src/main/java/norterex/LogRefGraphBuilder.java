/*
 * Builds the anchor graph the Log loads from, in three steps. buildSnapshot turns the stored
 * anchor selection into an AnchorSet, always adding HEAD. fillGraph registers each commit, branch,
 * tag, stash and remote under a group anchor, and collectRevisions turns the chosen anchors into
 * the commit ids to load. applyTo writes the builder's current selection back to the
 * AnchorSelectionStore, splitting off stash anchors as extra anchors.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogRefGraphBuilder extends AnchorGraphBuilder<LogContext> {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.log.root");
    /**
     * Read through getValue on each fillGraph, so a change applies at the next build; it defaults
     * to true.
     */
    private static final BooleanProp INCLUDE_TRACKED_REMOTE_FOR_HEAD = new @QPropDescB(key = "log.graph.includeTrackedRemoteBranchForHead", def = true, needsRestart = false, desc = "By default, NorteRex will include include the HEAD's tracked branch when 'Include Tracked Remote Branches' option is set. To not include this branch, set this option to `false`.") IncludeTrackedRemoteForHeadProp();
    /**
     * Its isEnabled gates every tracked upstream ref that fillGraph adds.
     */
    private final TrackedRemoteOption viewSettings;
    /**
     * When true, buildSnapshot also resolves the stored extra anchors.
     */
    private final boolean includeTrackedRemote;
    private final LogModifyHook anchorFactory;
    @NotNull
    private final BranchKindSettings colorScheme;

    /**
     * Classifies on the unwrapped anchor but stores the original, so a wrapped anchor keeps its
     * wrapper. Commit groups and single-commit anchors are never stored; stash refs and stash-type
     * groups go to specials; everything else goes to others.
     */
    public static void applyTo(LogGraphLoader loader, LogRefGraphBuilder graph, AnchorSelectionStore styler, boolean includeTracked) {
        LogContext context = loader.getLog();
        AnchorSet refs = graph.getSelectedAnchors();
        HashSet<LogAnchor> others = new HashSet<LogAnchor>();
        HashSet<LogAnchor> specials = new HashSet<LogAnchor>();
        for (LogAnchor anchor : (Set<LogAnchor>) refs.getAnchors()) {
            LogAnchor resolved = anchor instanceof AnchorWrapper ? ((AnchorWrapper)anchor).getAnchor() : anchor;
            if (resolved == GitRefType.RECYCLABLE_COMMITS || resolved == GitRefType.COMMITS || resolved instanceof CommitAnchor) continue;
            if (resolved instanceof StashRef) {
                specials.add(anchor);
                continue;
            }
            if (resolved instanceof GitRefType && ((GitRefType)resolved).isStash()) {
                specials.add(anchor);
                continue;
            }
            others.add(anchor);
        }
        AnchorSelection data = styler.getSelection(context.getLayout());
        // Example: selected {HEAD, a StashRef, COMMITS} with includeTracked false stores anchors
        // {HEAD} and extras {the stash}. With includeTracked true, the extras already in the store
        // are kept and specials are dropped.
        data.setAnchors(AnchorSet.toKeys(AnchorSet.of(others)), !includeTracked ? AnchorSet.toKeys(AnchorSet.of(specials)) : data.getExtraAnchors());
    }

    public LogRefGraphBuilder(TrackedRemoteOption viewSettings, boolean includeTrackedRemote, @NotNull LogModifyHook anchorFactory, @NotNull BranchKindSettings colorScheme) {
        super(Collections.singleton(BranchAnchor.HEAD));
        this.viewSettings = viewSettings;
        this.includeTrackedRemote = includeTrackedRemote;
        this.anchorFactory = anchorFactory;
        this.colorScheme = colorScheme;
    }

    @Override
    @NotNull
    protected AnchorSet buildSnapshot(@NotNull LogContext context, AnchorSelection data) {
        // The stored keys are resolved against a freshly created graph of this context; the HEAD
        // branch anchor is added whatever was stored.
        AnchorGraph builder = this.createAnchorGraph(context);
        AnchorSet refs = this.resolveAnchors(builder, data.getAnchors());
        HashSet<LogAnchor> result = new HashSet<LogAnchor>(refs.getAnchors());
        result.add(new BranchAnchor(BranchName.HEAD));
        CommitId headId = context.getHeadRef();
        // Without a head ref no commit anchor is added. addCommit records the head commit with the
        // builder, and fillGraph adds a commit anchor for each commit in getCommits.
        if (headId != null) {
            this.addCommit(headId);
            result.add(CommitAnchor.of(headId));
        }
        // The plain COMMITS and RECYCLABLE_COMMITS groups are replaced by one RECYCLABLE_COMMITS
        // inside an AnchorWrapper, the wrapper that applyTo unwraps.
        if (this.includeTrackedRemote) {
            AnchorSet remoteKey = this.resolveAnchors(builder, data.getExtraAnchors());
            result.addAll(remoteKey.getAnchors());
            result.remove(GitRefType.RECYCLABLE_COMMITS);
            result.remove(GitRefType.COMMITS);
            result.add(new AnchorWrapper(GitRefType.RECYCLABLE_COMMITS));
        }
        AnchorSet generated = AnchorSet.of(result);
        return generated;
    }

    @Override
    protected void fillGraph(@NotNull LogContext context, @NotNull AnchorGraph builder) {
        Map branchToCommitId = context.getNodeMap();
        for (CommitId commitId : (Set<CommitId>) this.getCommits()) {
            builder.addRef(CommitAnchor.of(commitId), commitId, GitRefType.COMMITS, null);
        }
        UpstreamMap refMapping = context.getRepoState();
        boolean showOrigin = this.viewSettings.isEnabled();
        CommitId originId = context.getOriginRef();
        CommitId mainId = context.getMainRef();
        // A HEAD ref at the origin commit is added only when both the origin and main refs are
        // known.
        if (originId != null && mainId != null) {
            BranchAnchor remoteHead = new BranchAnchor(BranchName.HEAD);
            builder.addRef(remoteHead, originId, null, BranchName.HEAD);
            // The current head's upstream is attached only if the view option and the property are
            // both on and the upstream name maps to a commit in the node map.
            if (showOrigin && INCLUDE_TRACKED_REMOTE_FOR_HEAD.getValue()) {
                BranchName remoteHeadRef = refMapping.getUpstream(refMapping.getHead());
                CommitId upstreamId = remoteHeadRef != null ? (CommitId)branchToCommitId.get(remoteHeadRef) : null;
                if (upstreamId != null) {
                    builder.addTrackedRef(remoteHead, upstreamId, remoteHeadRef);
                }
            }
        }
        // The hook runs after the HEAD refs and before any branch group exists.
        this.anchorFactory.onSelectionChanged(context, builder);
        builder.addAnchor(GitRefType.LOCAL_BRANCHES);
        GitFlowConfig sorting = context.getSorting();
        HashMap remoteAnchors = new HashMap();
        // Branches that classify returns null for are skipped, as are those whose anchor already
        // has commits in the builder, so a ref added earlier is not added twice.
        for (BranchName branchName : (Set<BranchName>) branchToCommitId.keySet()) {
            GitRefType refType;
            ConfirmActionPair nodeType = BranchKind.classify(branchName, this.colorScheme, sorting, context.getRefStore().getRepoRefs());
            if (nodeType == null) continue;
            CommitId commitId2 = (CommitId)branchToCommitId.get(branchName);
            LogAnchor ref = BranchAnchor.of(branchName);
            if (builder.getCommitIds(ref).size() > 0) continue;
            LogAnchor anchor = null;
            refType = null;
            BranchKind kind = (BranchKind)nodeType.first;
            boolean belowMaster = false;
            // PRIMARY gets no group anchor, so it is added with a null anchor. Flow kinds and
            // LOCAL get their group and may show an upstream; TAG, META and OTHER get a group but
            // never an upstream.
            if (kind == BranchKind.PRIMARY) {
                belowMaster = true;
            } else if (kind == BranchKind.FEATURE) {
                refType = GitRefType.FEATURES;
                belowMaster = true;
            } else if (kind == BranchKind.HOTFIX) {
                refType = GitRefType.HOTFIXES;
                belowMaster = true;
            } else if (kind == BranchKind.RELEASE) {
                refType = GitRefType.RELEASES;
                belowMaster = true;
            } else if (kind == BranchKind.SUPPORT) {
                refType = GitRefType.SUPPORTS;
                belowMaster = true;
            } else if (kind == BranchKind.LOCAL) {
                refType = GitRefType.LOCAL_BRANCHES;
                belowMaster = true;
            } else if (kind == BranchKind.TAG) {
                anchor = GitRefType.LOCAL_TAGS;
            } else if (kind == BranchKind.META) {
                anchor = GitRefType.META_REFS;
            } else if (kind == BranchKind.OTHER) {
                anchor = GitRefType.OTHER_REFS;
            } else {
                Check.state(kind == BranchKind.REMOTE);
                anchor = LogRefGraphBuilder.resolveRemoteAnchor(branchName, nodeType, anchor, remoteAnchors);
            }
            // A tracked remote branch goes under its remote's anchor whatever its kind; any other
            // branch with a group anchor goes under that group.
            if (branchName.isRemote(true) && refMapping.isTracked(branchName)) {
                anchor = LogRefGraphBuilder.resolveRemoteAnchor(branchName, nodeType, anchor, remoteAnchors);
            } else if (refType != null) {
                anchor = refType;
            }
            builder.addRef(ref, commitId2, anchor, branchName);
            // the upstream of a local branch is shown together with it
            if (!belowMaster || !branchName.isLocal() || !showOrigin) continue;
            // The upstream is attached to the branch ref and, if there is one, to its group.
            // Example: a local feature branch whose upstream is in the node map gets tracked refs
            // on both its own anchor and FEATURES; a PRIMARY branch gets only the first.
            BranchName remoteBranch = refMapping.getUpstream(branchName);
            CommitId remoteCommitId = remoteBranch != null ? (CommitId)branchToCommitId.get(remoteBranch) : null;
            if (remoteCommitId == null) continue;
            builder.addTrackedRef(ref, remoteCommitId, remoteBranch);
            if (refType == null) continue;
            builder.addTrackedRef(refType, remoteCommitId, remoteBranch);
        }
        builder.addAnchor(GitRefType.STASHES);
        StashLookup stashes = context.getBranchModel();
        for (CommitId stashId : (Set<CommitId>) stashes.getStashIds()) {
            // Every id from getStashIds must have an entry; Check.notNull fails otherwise.
            StashEntry commit = (StashEntry)Check.notNull(stashes.getStashEntry(stashId));
            builder.addRef(StashRef.of(commit), stashId, GitRefType.STASHES, null);
        }
        RepoRefs repoRef = context.getRefStore().getRepoRefs();
        // Remotes that no branch has already given an anchor through remoteAnchors get one here,
        // so a remote without branches still shows a group. Each remote name gets exactly one
        // RemoteAnchor.
        for (RefInfo remoteRef : (List<RefInfo>) CollectionUtil.concat(new List[]{repoRef.getRefInfos(), repoRef.getAdditionalRemotes()})) {
            RemoteName remote = new RemoteName(remoteRef.getName());
            RemoteAnchor anchor = (RemoteAnchor)remoteAnchors.get(remote);
            if (anchor != null) continue;
            anchor = new RemoteAnchor(remote);
            remoteAnchors.put(remote, anchor);
            builder.addAnchor(anchor);
        }
        // The recyclable-commits group is registered after every other anchor.
        builder.addAnchor(GitRefType.RECYCLABLE_COMMITS);
    }

    @Override
    @NotNull
    public Set collectRevisions(@NotNull AnchorSet selectedRefs, @NotNull LogContext context, @NotNull AnchorGraph builder) {
        // Reflog candidates are added only when RECYCLABLE_COMMITS itself is selected; the set
        // drops commits reached through several anchors.
        HashSet<CommitId> revs = new HashSet<CommitId>();
        if (selectedRefs.getAnchors().contains(GitRefType.RECYCLABLE_COMMITS)) {
            revs.addAll(context.getReflogs().getCandidates());
        }
        for (LogAnchor ref : (Set<LogAnchor>) selectedRefs.getAnchors()) {
            revs.addAll(builder.getCommitIds(ref));
        }
        return revs;
    }

    /**
     * True only when the selected anchors contain the unwrapped RECYCLABLE_COMMITS group.
     */
    public boolean hasHeadSelected() {
        return this.getSelectedAnchors().getAnchors().contains(GitRefType.RECYCLABLE_COMMITS);
    }

    /**
     * The second element of nodeType is taken as the remote name. Without one, a debug line is
     * logged and the anchor passed in is returned unchanged; otherwise the shared map supplies the
     * remote's single RemoteAnchor, creating it on first use.
     */
    @Nullable
    private static LogAnchor resolveRemoteAnchor(BranchName branchName, ConfirmActionPair nodeType, @Nullable LogAnchor anchor, Map remoteAnchors) {
        RemoteAnchor remoteAnchor;
        RemoteName remoteName = (RemoteName)nodeType.second;
        if (remoteName == null) {
            LOG.debug("Remote ref '" + branchName + "' has no remote set, ignored.");
            return anchor;
        }
        anchor = remoteAnchor = (RemoteAnchor)remoteAnchors.get(remoteName);
        if (anchor == null) {
            anchor = remoteAnchor = new RemoteAnchor(remoteName);
            remoteAnchors.put(remoteName, remoteAnchor);
        }
        return anchor;
    }
}
