/*
 * Works out, for one commit, which branch refs sit on it directly, which are gathered by both of
 * two RefWalker walks from it, and which only by the first walk. create takes the commit's own
 * refs and may narrow the commit graph with a manual ref filter. It then collects every cached
 * commit that carries a visible ref as walk targets, walks twice from the top commit, and
 * subtracts the second walk's refs from the first. What counts as visible is decided by
 * isVisibleRef and the SHOW_ALL_REFS property.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchRefs {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.log.branches");
    /**
     * Read once when the class initialises, so later changes to the property are not seen here;
     * when true, isVisibleRef accepts every ref.
     */
    private static final boolean SHOW_ALL_REFS = new @QPropDescB(key = "log.showAllRefsForOnBranches", def = false, desc = "Set to `true` if you want to include all refs for the *On Branches* display in the Log's *Details* view.") ShowAllRefsOption().getValue();
    private final CommitId commitId;
    private final RefFilterResult filterResult;
    /**
     * refs holds the refs on the commit itself, sharedRefs the refs gathered by the walker created
     * with true, and otherRefs those from the false walk that the true walk did not yield.
     */
    private final Set refs;
    private final Set sharedRefs;
    private final Set otherRefs;

    public static BranchRefs create(@NotNull CommitId topCommitId, @NotNull RefSnapshot refSnapshot, @Nullable RefSets manualRefFilter, @NotNull Provider notifier, @NotNull ProgressMonitor2 progressMonitor) throws LogRuntimeException {
        CommitGraph commitGraph = refSnapshot.getGraph();
        // The third argument true also keeps refs that are not visible but are special.
        Set set = BranchRefs.collectRefs(topCommitId, commitGraph, true);
        HashSet hashSet = new HashSet();
        CommitGraph commitGraph2;
        RefFilterResult refFilterResult;
        // A manual filter other than RefSets.NONE is first stripped of the refs on the top commit,
        // so those refs are never filtered away; example: filter locals {a, b}, top commit carries
        // a, remaining locals {b}.
        if (manualRefFilter != null && manualRefFilter != RefSets.NONE) {
            ArrayList arrayList = new ArrayList(manualRefFilter.getLocalBranches());
            ArrayList arrayList2 = new ArrayList(manualRefFilter.getRemoteBranches());
            for (BranchName branchName : (Set<BranchName>) set) {
                ConfirmActionPair localBranch = manualRefFilter.findLocalBranch(branchName);
                if (localBranch != null) {
                    arrayList.remove(localBranch.first);
                }
                ConfirmActionPair remoteBranch = manualRefFilter.findRemoteBranch(branchName);
                if (remoteBranch == null) continue;
                arrayList2.remove(remoteBranch.first);
            }
            RefSets refSets = RefSets.of(arrayList, arrayList2);
            // The filter runs for the top commit and is applied to the graph only if something is
            // left to filter; otherwise the unfiltered graph and RefFilterResult.EMPTY are used,
            // as when there is no manual filter.
            if (refSets.isFiltering()) {
                refFilterResult = RefFilterFactory.filter(Collections.singleton(topCommitId), commitGraph, notifier.getRepository(), notifier.getCache(), refSets, new RefFilterOptions(true, false), progressMonitor).getResult().getFor(topCommitId);
                commitGraph2 = RefSets.apply(commitGraph, refSets);
            } else {
                commitGraph2 = commitGraph;
                refFilterResult = RefFilterResult.EMPTY;
            }
        } else {
            commitGraph2 = commitGraph;
            refFilterResult = RefFilterResult.EMPTY;
        }
        // collect all commits that carry a visible ref and are present in the commit cache
        notifier.read(cache -> {
            for (CommitId commitId : (Set<CommitId>) commitGraph2.getCommits()) {
                // Commits missing from the cache are logged and skipped, so they never become walk
                // targets.
                if (cache.getCommit(commitId) == null) {
                    LOG.warn("Commit '" + commitId + "' not present in cache.");
                    continue;
                }
                for (BranchName branchName : (Set<BranchName>) commitGraph2.getRefs(commitId)) {
                    if (BranchRefs.isVisibleRef(branchName)) {
                        // A commit with several visible refs is added repeatedly, but the set
                        // keeps it once.
                        hashSet.add(commitId);
                    }
                }
            }
        });
        RefWalker refWalker = RefWalker.create(hashSet, topCommitId, false, notifier);
        TopoNode topoNode = refWalker.getStartNode();
        // With no start node, or one that is not topCommitId, all three sets come back empty with
        // RefFilterResult.EMPTY, and any filter result computed above is dropped.
        if (topoNode == null || !Objects.equals(topoNode.getCommitId(), topCommitId)) {
            return new BranchRefs(topCommitId, RefFilterResult.EMPTY, Collections.emptySet(), Collections.emptySet(), Collections.emptySet());
        }
        HashSet hashSet2 = new HashSet();
        // The third argument false keeps only visible refs of each visited node.
        refWalker.visit(topoNode, (Consumer<TopoNode>) node -> hashSet2.addAll(BranchRefs.collectRefs(node.getCommitId(), commitGraph2, false)));
        RefWalker refWalker2 = RefWalker.create(hashSet, topCommitId, true, notifier);
        HashSet hashSet3 = new HashSet();
        refWalker2.visit(topoNode, (Consumer<TopoNode>) node -> hashSet3.addAll(BranchRefs.collectRefs(node.getCommitId(), commitGraph2, false)));
        // Example: first walk yields {main, dev}, second yields {main}; shared is {main}, other is
        // {dev}.
        hashSet2.removeAll(hashSet3);
        return new BranchRefs(topCommitId, refFilterResult, set, hashSet3, hashSet2);
    }

    private BranchRefs(CommitId commitId, @NotNull RefFilterResult filterResult, Set refs, Set sharedRefs, Set otherRefs) {
        this.commitId = commitId;
        this.filterResult = filterResult;
        this.refs = refs;
        this.sharedRefs = sharedRefs;
        this.otherRefs = otherRefs;
    }

    @NotNull
    public RefFilterResult getFilterResult() {
        RefFilterResult refFilterResult = this.filterResult;
        return refFilterResult;
    }

    /**
     * These getters return read-only views over the stored sets, not copies.
     */
    public Set getRefs() {
        return Collections.unmodifiableSet(this.refs);
    }

    public Set getSharedRefs() {
        return Collections.unmodifiableSet(this.sharedRefs);
    }

    public Set getOtherRefs() {
        return Collections.unmodifiableSet(this.otherRefs);
    }

    @NotNull
    private static Set collectRefs(CommitId commitId, CommitGraph commitGraph, boolean limitRemoteRefs) {
        Set set = commitGraph.getRefs(commitId);
        if (set.isEmpty()) {
            return set;
        }
        HashSet<BranchName> hashSet = new HashSet<BranchName>();
        for (BranchName entry : (Set<BranchName>) set) {
            if (BranchName.NONE.equals(entry) || !BranchRefs.isVisibleRef(entry) && (!limitRemoteRefs || !entry.isSpecial())) {
                continue;
            }
            hashSet.add(entry);
        }
        hashSet.remove(BranchName.NONE);
        return hashSet;
    }

    /**
     * Local refs and refs for which isRemote(true) holds are visible; with SHOW_ALL_REFS set,
     * every ref is.
     */
    private static boolean isVisibleRef(BranchName name) {
        return name.isLocal() || name.isRemote(true) || SHOW_ALL_REFS;
    }
}
