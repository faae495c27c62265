/*
 * Turns the loaded commit net into the ordered rows of a Git Log graph. The `of` factory loads the
 * commit net and is the only way to get a builder; `build` then does the rest. It selects commits
 * newest first, makes a GraphNode2 row for each kept commit with its branch heads and stash, and
 * links each row to its nearest shown ancestors. It then orders the rows with GraphSorter, puts
 * the working tree row above the HEAD row and publishes the LogGraph. Path and file tests read
 * trees through JGit's RevWalk and TreeWalk, and the four timing fields are filled as each phase
 * ends.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.AndTreeFilter;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the rows of the Log graph: the commits reachable from the Log's start commits, newest first, as far as the
 * limits allow, filtered by path and text, with their refs, stashes and the working tree row on top.
 */
final class GraphBuilder {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.log.graph");
    /**
     * Read once when the class loads; it chooses the ParentOrder given to GraphSorter in
     * sortTopologically for every builder.
     */
    private static final boolean PRESERVE_PARENT_ORDER = new PreserveParentOrderFlag().getValue();

    @NotNull
    private final LogRefs refs;
    @NotNull
    private final RefSnapshot snapshot;
    @NotNull
    private final RepoConfig repoConfig;
    /**
     * When true and the HEAD commit is among the rows, build adds a working tree row linked to it.
     */
    private final boolean withWorkingTree;
    @NotNull
    private final LogFilter filter;
    /**
     * Elapsed Clock times of the provider load in of, commit selection, row creation with linking,
     * and the working tree row; build overwrites the last three on each call.
     */
    private long nodeCacheMillis;
    private long commitNetMillis;
    private long logMillis;
    private long wtMillis;

    private GraphBuilder(@NotNull LogRefs refs, @NotNull RefSnapshot snapshot, @NotNull RepoConfig repoConfig, boolean withWorkingTree, @NotNull LogFilter filter) {
        this.refs = refs;
        this.snapshot = snapshot;
        this.repoConfig = repoConfig;
        this.withWorkingTree = withWorkingTree;
        this.filter = filter;
    }

    /** Loads the commit net with the commits of {@code graph} and the Log's start commits; {@code withWorkingTree}: the Log shows HEAD. */
    @NotNull
    static GraphBuilder of(@NotNull LogRefs refs, @NotNull RefSnapshot snapshot, @NotNull CommitGraph2 graph, @NotNull TreeCache treeCache, @NotNull RepoConfig repoConfig,
                           boolean withWorkingTree, @NotNull CommitNetProvider provider, @NotNull CommitNet net, @NotNull LogFilter filter) throws GitException2 {
        GraphBuilder builder = new GraphBuilder(refs, snapshot, repoConfig, withWorkingTree, filter);
        long start = Clock.now();
        // Gets CancelFlag.NONE, not a caller's flag, and is the only step timed into
        // nodeCacheMillis.
        provider.load(graph, refs.getRefs(), CancelFlag.NONE);
        builder.nodeCacheMillis = Clock.now() - start;
        return builder;
    }

    @NotNull
    LogGraph build(@NotNull GitFlowContext view, @NotNull Range range, @Nullable FilterMatcher matcher, @NotNull LimitPolicy policy, @NotNull LogSource source,
                   @NotNull CommitNetView nodes, @Nullable GitFlowConfig gitFlow, @NotNull LogRequest request, @NotNull TreeSelection nodeSet,
                   @NotNull RepoLogSource wtSource, @NotNull RankProvider ranks, @NotNull RefreshCallback callback, @NotNull Consumer<String> progress,
                   @NotNull CancelFlag cancel) {
        // Phases run in a fixed order: selection, rows, linking and finish, sort, working tree
        // row, publish. Cancelling cuts selection and row creation short and skips the working
        // tree row, but the partial graph is still sorted, published and returned.
        long start = Clock.now();
        progress.accept("Loading commits");
        // The filter's own path, when set, wins over the range passed in; an unlimited path keeps
        // every visited commit.
        Range path = filter.getPath() != null ? filter.getPath() : range;
        List<CommitId> selected = selectCommits(nodes, policy, source, path, request.getFocus(), cancel);
        commitNetMillis = Clock.now() - start;

        start = Clock.now();
        progress.accept("Reading commits");
        // Groups the snapshot's refs by target commit so each row gets every head pointing at it,
        // e.g. a local and a remote branch on one commit give that row two BranchHeads.
        Map<CommitId, List<BranchHead>> headsByCommit = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) snapshot.getCommitByRef()).entrySet()) {
            BranchName ref = (BranchName) entry.getKey();
            CommitId commitId = (CommitId) entry.getValue();
            headsByCommit.computeIfAbsent(commitId, id -> new ArrayList<>()).add(new BranchHead(ref, commitId));
        }
        // Lowercased once with the ROOT locale because contains lowercases the commit fields the
        // same way; null turns the plain text test off.
        String text = filter.getText() != null ? filter.getText().toLowerCase(Locale.ROOT) : null;
        Set<CommitId> stashIds = nodeSet.getRoot().getStashIds();
        // A LinkedHashMap keeps the newest-first order of selected, and rows.size() at insertion
        // becomes each row's index, so indexes count kept rows only.
        Map<CommitId, GraphNode2> rows = new LinkedHashMap<>();
        for (CommitId id : selected) {
            if (cancel.isCancelled()) {
                break;
            }
            // A null result, or one equal to id, keeps the commit.
            CommitId stashOf = nodeSet.getRoot().getWorkingTree(id);
            if (stashOf != null && !stashOf.equals(id)) {
                continue; // a stash's index or untracked-files commit: shown as its stash's row
            }
            CommitInfo info = repoConfig.getCommit(id);
            // A CommitFilterMatcher replaces the plain text test; a commit without info is dropped
            // in either case.
            if (info == null || (matcher instanceof CommitFilterMatcher commitMatcher ? !matches(commitMatcher, info, headsByCommit.get(id))
                                                                                         : text != null && !matches(info, text))) {
                continue;
            }
            Commit2 commit = nodes.getCommit(id);
            // A commit missing from the net gets PushState.unknown.
            GraphNode2 node = CommitEntry.create(id, true, commit != null ? nodes.getCommitAttrs(commit) : PushState.unknown, null, false, false);
            List<BranchHead> heads = headsByCommit.get(id);
            StashEntry stash = stashIds.contains(id) ? nodeSet.getRoot().getStashEntry(id) : null;
            // The node is first filled with ranked false so the RankProvider can look at it; if it
            // has a rank, init runs again with ranked true.
            node.init(info, rows.size(), heads, stash, ConflictSides.EMPTY, false);
            if (ranks.isSupported() && ranks.rankOf(node) != null) {
                node.init(info, rows.size(), heads, stash, ConflictSides.EMPTY, true);
            }
            rows.put(id, node);
        }
        // Linking needs every row to exist, since it looks ancestors up in rows; finish then sets
        // each type from the stash or the real parent count.
        linkParents(rows, nodes);
        for (GraphNode2 node : rows.values()) {
            node.finish();
        }
        logMillis = Clock.now() - start;

        // The working tree row is not part of GraphSorter's input; it is inserted into the sorted
        // list afterwards.
        List<GraphNode2> result = sortTopologically(rows.values());
        start = Clock.now();
        // HEAD must itself be a row: when the filter or the limit left it out, no working tree row
        // is shown.
        GraphNode2 head = view.getHeadCommit() != null ? rows.get(view.getHeadCommit()) : null;
        if (withWorkingTree && head != null && !cancel.isCancelled()) {
            try {
                GraphNode2 workingTree = wtSource.createWorkingTreeNode(cancel);
                if (workingTree != null) {
                    workingTree.linkTo(head);
                    // Inserting at HEAD's position pushes HEAD one down, e.g. HEAD at 3 puts the
                    // working tree at 3 and HEAD at 4.
                    result.add(result.indexOf(head), workingTree);
                }
            } catch (GitException2 e) {
                // A failure here is only logged; the graph is still published, without the working
                // tree row.
                LOG.warn("Can't read the working tree of " + view.getPath() + ": " + e.getMessage());
            }
        }
        wtMillis = Clock.now() - start;

        LogGraph graph = new LogGraph(view, result);
        callback.publish(graph);
        return graph;
    }

    /** The commits of the Log, newest first: reachable from the start commits (only through first parents in {@link LogMode#FIRST}), changing the path. */
    @NotNull
    private List<CommitId> selectCommits(@NotNull CommitNetView nodes, @NotNull LimitPolicy policy, @NotNull LogSource source, @NotNull Range path,
                                         @Nullable CommitId focus, @NotNull CancelFlag cancel) {
        // Highest commit time first, ties broken by the higher net index, which gives the
        // newest-first order of the result.
        PriorityQueue<Commit2> queue = new PriorityQueue<>(Comparator.comparingLong(Commit2::getTime).reversed().thenComparing(Comparator.comparingInt(Commit2::getIndex).reversed()));
        // Each commit enters the queue once even when it is reachable along several paths; start
        // refs missing from the net are skipped.
        Set<CommitId> seen = new HashSet<>();
        for (CommitId id : refs.getRefs()) {
            Commit2 commit = nodes.getCommit(id);
            if (commit != null && seen.add(id)) {
                queue.add(commit);
            }
        }
        List<CommitId> selected = new ArrayList<>();
        boolean firstParent = source.getMode() == LogMode.FIRST;
        // With no focus this holds from the start, so only the limit ends the walk early.
        boolean focusSeen = focus == null;
        // Counts every polled commit, kept or not, and is the count the policy's limit check
        // receives.
        int index = 0;
        // One RevWalk serves all path checks of this walk and is closed when the walk ends.
        try (RevWalk walk = new RevWalk(repoConfig.getRepository())) {
            while (!queue.isEmpty() && !cancel.isCancelled()) {
                Commit2 commit = queue.poll();
                CommitId id = commit.getCommitId();
                focusSeen |= id.equals(focus);
                boolean follow = true;
                // A commit that fails the path test is not kept, but its parents are still
                // followed.
                if (!path.isLimited()) {
                    selected.add(id);
                } else if (changesPath(walk, id, path)) {
                    selected.add(id);
                    // With stop-at-additions, a kept commit that adds the path queues no parents,
                    // though they can still arrive through other commits.
                    follow = !(source.isStopAtAdditions() && isAddition(walk, id, path));
                }
                if (follow) {
                    nodes.forEachParent(commit, parentId -> {
                        Commit2 parent = nodes.getCommit(parentId);
                        if (parent != null && seen.add(parentId)) {
                            queue.add(parent);
                        }
                        // False in FIRST mode, so only the first parent is queued, as the method's
                        // contract states.
                        return !firstParent;
                    });
                }
                // Checked after the commit is handled, so the commit that reaches the limit is
                // kept; the walk goes past the limit until the focus commit has been polled.
                if (policy.isLimitReached(id, index++) && focusSeen) {
                    break;
                }
            }
        }
        return selected;
    }

    /** Links each row to its nearest ancestors among the rows (its parents when every commit is shown). */
    private static void linkParents(@NotNull Map<CommitId, GraphNode2> rows, @NotNull CommitNetView nodes) {
        // For each row, walks up through commits that are not rows until rows are met, e.g. row A
        // with hidden parent B whose parent is row C gets C as a parent. seen is per row, so a
        // hidden commit reached twice is expanded once.
        for (Map.Entry<CommitId, GraphNode2> entry : rows.entrySet()) {
            Commit2 commit = nodes.getCommit(entry.getKey());
            // A row whose commit is not in the net gets no parents.
            if (commit == null) {
                continue;
            }
            Set<CommitId> seen = new HashSet<>();
            Deque<CommitId> todo = new ArrayDeque<>();
            nodes.forEachParent(commit, parentId -> todo.add(parentId));
            while (!todo.isEmpty()) {
                CommitId id = todo.pop();
                if (!seen.add(id)) {
                    continue;
                }
                GraphNode2 parent = rows.get(id);
                // A commit that is neither a row nor in the net ends that path.
                Commit2 hidden = parent == null ? nodes.getCommit(id) : null;
                if (parent != null) {
                    entry.getValue().addParent(parent);
                } else if (hidden != null) {
                    nodes.forEachParent(hidden, parentId -> todo.add(parentId));
                }
            }
        }
    }

    /** The rows in the Log's order ({@link GraphSorter}): children before parents, a merge's side branch right below it. */
    @NotNull
    private static List<GraphNode2> sortTopologically(@NotNull Collection<GraphNode2> rows) {
        // Each row's attachment holds its CommitNode while linkCommit runs on all nodes, and is
        // reset to null before returning, so any earlier attachment of these rows is lost.
        List<CommitNode> nodes = new ArrayList<>();
        for (GraphNode2 row : rows) {
            CommitNode node = new CommitNode(row);
            row.setAttachment(node);
            nodes.add(node);
        }
        nodes.forEach(CommitNode::linkCommit);
        ParentOrder order = PRESERVE_PARENT_ORDER ? ParentOrder.PRIMARY_PARENTS_FIRST : ParentOrder.MERGE_PARENTS_FIRST;
        List<GraphNode2> sorted = new ArrayList<>();
        for (Object node : GraphSorter.sort(nodes, new GraphSorter(order, GraphSorter.getRootOrder()))) {
            sorted.add(((CommitNode) node).getCommit());
        }
        rows.forEach(row -> row.setAttachment(null));
        return sorted;
    }

    /**
     * Case-insensitive substring test on summary, body and author, or a prefix test of the commit
     * hash against the lowercased text.
     */
    private static boolean matches(@NotNull CommitInfo info, @NotNull String text) {
        return contains(info.getSummary(), text) || contains(info.getBody(), text) || contains(String.valueOf(info.getAuthor()), text)
               || info.getId().getHash().startsWith(text);
    }

    /** The Log filter's columns (author, committer, message, id, ref; file: the paths changed against the first parent). */
    @SuppressWarnings("unchecked")
    private boolean matches(@NotNull CommitFilterMatcher matcher, @NotNull CommitInfo info, @Nullable List<BranchHead> heads) {
        // A missing author or committer gives empty name and email strings.
        Credentials2 author = info.getOwner();
        Credentials2 committer = info.getUpstream();
        CommitDetails details = new CommitDetails(info.getId(), info.getParents(), author != null ? String.valueOf(author.getName()) : "",
                                                  author != null ? String.valueOf(author.getEmail()) : "", committer != null ? String.valueOf(committer.getName()) : "",
                                                  committer != null ? String.valueOf(committer.getEmail()) : "", info.getBody());
        // Ref names come from the heads at this row only.
        List<String> refNames = new ArrayList<>();
        if (heads != null) {
            heads.forEach(head -> refNames.add(head.getBranchName().getName()));
        }
        if (matcher.matches(details, refNames)) {
            return true;
        }
        // Trees are read only when the column tests fail and the matcher also checks files.
        if (!matcher.isMatchFile()) {
            return false;
        }
        try (RevWalk walk = new RevWalk(repoConfig.getRepository()); TreeWalk treeWalk = new TreeWalk(walk.getObjectReader())) {
            RevCommit commit = walk.parseCommit(IdConverter.toObjectId(info.getId()));
            treeWalk.setRecursive(true);
            // Against the first parent's tree, ANY_DIFF lists changed paths only; a root commit
            // has one tree, so every path is listed.
            treeWalk.setFilter(TreeFilter.ANY_DIFF);
            treeWalk.addTree(commit.getTree());
            if (commit.getParentCount() > 0) {
                treeWalk.addTree(walk.parseCommit(commit.getParent(0)).getTree());
            }
            while (treeWalk.next()) {
                if (matcher.getTest().test(treeWalk.getPathString())) {
                    return true;
                }
            }
        } catch (IOException e) {
            LOG.warn("Can't read commit " + info.getId().getHash() + ": " + e.getMessage());
        }
        return false;
    }

    private static boolean contains(@Nullable String value, @NotNull String text) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }

    /** Whether the commit has the path and differs there from each of its parents (a merge taking one side's version does not change it). */
    private boolean changesPath(@NotNull RevWalk walk, @NotNull CommitId id, @NotNull Range path) {
        // A root commit counts when it has any file under the path; a commit with parents counts
        // only if it differs from every one of them.
        try {
            RevCommit commit = walk.parseCommit(IdConverter.toObjectId(id));
            if (commit.getParentCount() == 0) {
                return differs(walk, commit, null, path);
            }
            for (RevCommit parent : commit.getParents()) {
                if (!differs(walk, commit, walk.parseCommit(parent), path)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            LOG.warn("Can't read commit " + id.getHash() + ": " + e.getMessage());
            return false;
        }
    }

    private static boolean differs(@NotNull RevWalk walk, @NotNull RevCommit commit, @Nullable RevCommit parent, @NotNull Range path) throws IOException {
        try (TreeWalk treeWalk = new TreeWalk(walk.getObjectReader())) {
            treeWalk.setRecursive(true);
            // The first entry that passes both filters means a difference; with no parent tree it
            // only means the path exists.
            treeWalk.setFilter(AndTreeFilter.create(PathFilter.create(path.getPath()), TreeFilter.ANY_DIFF));
            treeWalk.addTree(commit.getTree());
            if (parent != null) {
                treeWalk.addTree(parent.getTree());
            }
            return treeWalk.next();
        }
    }

    /** Whether none of the commit's parents has the path. */
    private static boolean isAddition(@NotNull RevWalk walk, @NotNull CommitId id, @NotNull Range path) {
        // A root commit has no parents and so counts as an addition; TreeWalk.forPath returns null
        // when the path is absent from a parent's tree.
        try {
            for (RevCommit parent : walk.parseCommit(IdConverter.toObjectId(id)).getParents()) {
                try (TreeWalk treeWalk = TreeWalk.forPath(walk.getObjectReader(), path.getPath(), walk.parseCommit(parent).getTree())) {
                    if (treeWalk != null) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // On a read failure this reports no addition, so the walk goes on through the parents.
            return false;
        }
    }

    /**
     * Time of row creation, linking and finishing in the last build.
     */
    long logMillis() {
        return logMillis;
    }

    /**
     * Time spent on the working tree row in the last build.
     */
    long wtMillis() {
        return wtMillis;
    }

    /**
     * Time of the commit net load in of.
     */
    long nodeCacheMillis() {
        return nodeCacheMillis;
    }

    /**
     * Time of commit selection in the last build.
     */
    long commitNetMillis() {
        return commitNetMillis;
    }
}
