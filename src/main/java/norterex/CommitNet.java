/*
 * Reads a repository's commit graph with JGit and keeps the latest result as a snapshot behind
 * synchronized methods. load gathers start ids from ref targets, extra ids and HEAD, walks them
 * topologically and numbers the commits so that parents get lower indexes. It then builds a child
 * map, the ref targets and the set of commits reachable from remote branches, and publishes the
 * new snapshot only at the end. withView throws until one load has completed, and getCount returns
 * 0 until then. open checks that the object source is rooted at the repository's path before
 * handing out a Provider.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The commit graph of a repository, read with JGit from the commits its refs point at; readers see it through a {@link CommitNetView}. */
public final class CommitNet {
    /**
     * Both switches are read once, when the class is initialised.
     */
    static final boolean assertionsEnabled = Settings.getBoolean("debug.commitNet.assertions", false);
    private static final boolean enabled = Settings.getBoolean("commitNet.enabled", true);

    final Counters counters = new Counters();
    /**
     * Start ids whose hash is invalid or whose object is absent; the set is cleared at the start
     * of each load.
     */
    final Set<CommitId> missingIds = new HashSet<>();
    /** The nodes the topological processors have placed, by topo index. */
    final ChangeNet nodes = new ChangeNet(0, this);
    /**
     * Assigned only at the very end of load, so a cancelled or failing load leaves the previous
     * snapshot in place.
     */
    private Snapshot snapshot;

    public static boolean isEnabled() {
        return enabled;
    }

    /** Something that loads this net from {@code source}, with the extra commits of {@code sources}. */
    @NotNull
    public CommitNetProvider provide(@NotNull NodeSource source, @NotNull LogSources sources) {
        return new CommitNetProvider(this, source, sources);
    }

    /** How many commits the net holds (0 before it was loaded). */
    public synchronized int getCount() {
        return snapshot != null ? snapshot.getSize() : 0;
    }

    /** Runs {@code reader} on the net as it was last loaded. */
    public synchronized <T> T withView(@NotNull Function<CommitNetView, T> reader) {
        if (snapshot == null) {
            // Readers must wait until a load has completed at least once.
            throw new CommitNetException("The commit net has not been loaded.");
        }
        return reader.apply(snapshot);
    }

    /** A reader of the commits of the repository {@code repo}, whose objects {@code sources} gives. */
    @NotNull
    public Provider open(@NotNull RepoHandle repo, @NotNull SourceSupplier sources) throws GitException2 {
        RepoSource source = sources.get();
        if (!source.getRoot().equals(repo.getPath())) {
            throw new GitException2("The objects of " + source.getRoot() + " are not those of " + repo.getPath() + ".");
        }
        return new Provider(source);
    }

    /** Reads every commit reachable from the graph's ref targets, HEAD and {@code extraIds}, newest first. */
    public synchronized void load(@NotNull CommitGraph2 graph, @NotNull Set extraIds, @NotNull Provider provider,
                                  @NotNull SourceSupplier sources, @NotNull CancelFlag cancel) throws GitException2 {
        // Order is kept and duplicates collapse, so a HEAD that equals a branch tip is walked only
        // once.
        Set<CommitId> starts = new LinkedHashSet<>((Set<CommitId>) graph.getCommits());
        starts.addAll(extraIds);
        if (graph.getHeadId() != null) {
            starts.add(graph.getHeadId());
        }
        Repository repository = provider.getRepository();
        Map<CommitId, Node> byId = new LinkedHashMap<>();
        missingIds.clear();
        try (RevWalk walk = new RevWalk(repository)) {
            // Topological sort emits each child before its parents, which the index numbering
            // below relies on.
            walk.sort(RevSort.TOPO);
            for (CommitId id : starts) {
                try {
                    walk.markStart(walk.parseCommit(ObjectId.fromString(id.getHash())));
                } catch (MissingObjectException | IllegalArgumentException e) {
                    missingIds.add(id);
                }
            }
            List<RevCommit> commits = new ArrayList<>();
            for (RevCommit commit : walk) {
                // Returning here publishes nothing, so the earlier snapshot stays current.
                if (cancel.isCancelled()) {
                    return;
                }
                commits.add(commit);
            }
            // parents get lower indexes than their children
            for (int i = 0; i < commits.size(); i++) {
                RevCommit commit = commits.get(i);
                List<CommitId> parents = new ArrayList<>();
                for (RevCommit parent : commit.getParents()) {
                    parents.add(new CommitId(parent.getName()));
                }
                // Index is size-1-i. With the walk yielding C, B, A (child first), C gets 2, B 1
                // and A 0. Commit time in seconds is turned into milliseconds.
                Node node = new Node(new CommitId(commit.getName()), commits.size() - 1 - i, commit.getCommitTime() * 1000L, parents);
                byId.put(node.id, node);
                // Accumulates across every load; nothing shown here resets it.
                counters.topoIndex++;
            }
        } catch (IOException e) {
            throw new GitException2(e);
        }
        // Inverts the parent links; each parent's children keep the order in which the children
        // were walked.
        Map<CommitId, Set<CommitId>> children = new HashMap<>();
        for (Node node : byId.values()) {
            for (CommitId parent : node.parents) {
                children.computeIfAbsent(parent, k -> new LinkedHashSet<>()).add(node.id);
            }
        }
        Map<BranchName, CommitId> targets = new LinkedHashMap<>();
        Set<CommitId> remoteTips = new HashSet<>();
        for (BranchName ref : (Set<BranchName>) graph.getBranches()) {
            CommitId target = graph.getCommitIdOf(ref);
            // Refs whose target cannot be resolved are left out of the targets.
            if (target != null) {
                targets.put(ref, target);
                if (ref.isRemote()) {
                    remoteTips.add(target);
                }
            }
        }
        Snapshot next = new Snapshot(graph, byId, children, targets, repository);
        // Commits reachable from any remote-branch tip count as pushed, and every other loaded
        // commit counts as pushable.
        next.pushed.addAll(next.ancestors(remoteTips));
        snapshot = next;
    }

    static final class Counters {
        long topoIndex;
    }

    private static final class Node implements Commit2 {
        final CommitId id;
        final int index;
        final long time;
        final List<CommitId> parents;

        Node(CommitId id, int index, long time, List<CommitId> parents) {
            this.id = id;
            this.index = index;
            this.time = time;
            this.parents = parents;
        }

        @NotNull
        @Override
        public CommitId getCommitId() {
            return id;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public long getTime() {
            return time;
        }
    }

    private static final class Snapshot implements CommitNetView {
        private final CommitGraph2 graph;
        private final Map<CommitId, Node> byId;
        private final Map<CommitId, Set<CommitId>> children;
        private final Map<BranchName, CommitId> targets;
        private final Repository repository;
        /**
         * Filled by load before the snapshot is published, and not changed afterwards.
         */
        final Set<CommitId> pushed = new HashSet<>();

        Snapshot(CommitGraph2 graph, Map<CommitId, Node> byId, Map<CommitId, Set<CommitId>> children, Map<BranchName, CommitId> targets, Repository repository) {
            this.graph = graph;
            this.byId = byId;
            this.children = children;
            this.targets = targets;
            this.repository = repository;
        }

        /**
         * An iterative walk over parent links that includes the tips themselves; ids missing from
         * the net are skipped, and seen prevents revisiting merges.
         */
        Set<CommitId> ancestors(Set<CommitId> tips) {
            Set<CommitId> seen = new HashSet<>();
            Deque<CommitId> todo = new ArrayDeque<>(tips);
            while (!todo.isEmpty()) {
                Node node = byId.get(todo.pop());
                if (node != null && seen.add(node.id)) {
                    todo.addAll(node.parents);
                }
            }
            return seen;
        }

        @NotNull
        @Override
        public CommitGraph2 getStore() {
            return graph;
        }

        @NotNull
        @Override
        public Set getCommitIds() {
            return Collections.unmodifiableSet(byId.keySet());
        }

        @Nullable
        @Override
        public Commit2 getCommit(@NotNull CommitId commitId) {
            return byId.get(commitId);
        }

        /** A local branch's upstream (branch.<b>.remote/merge) and how far it is ahead of and behind it. */
        @Nullable
        @Override
        public RefEntry2 getRefEntry(@NotNull BranchName name) {
            CommitId local = targets.get(name);
            if (local == null) {
                return null;
            }
            BranchName upstream = null;
            if (name.isLocal()) {
                // The upstream comes from the branch's remote and merge settings, read through
                // JGit's BranchConfig; branches that are not local get none.
                String tracking = new BranchConfig(repository.getConfig(), name.getName()).getTrackingBranch();
                upstream = tracking != null ? new BranchName(tracking) : null;
            }
            CommitId upstreamId = upstream != null ? targets.get(upstream) : null;
            int ahead = 0;
            int behind = 0;
            // Ahead counts commits reachable from the local tip but not from the upstream, and
            // behind the reverse. Local {L1, L2, B} and upstream {U1, B} give ahead 2 and behind
            // 1. Without an upstream target, both stay 0.
            if (upstreamId != null) {
                Set<CommitId> ours = ancestors(Collections.singleton(local));
                Set<CommitId> theirs = ancestors(Collections.singleton(upstreamId));
                for (CommitId id : ours) {
                    ahead += theirs.contains(id) ? 0 : 1;
                }
                for (CommitId id : theirs) {
                    behind += ours.contains(id) ? 0 : 1;
                }
            }
            // The upstream fills the third slot only when it is a remote branch.
            return new RefEntry2(upstream, upstream, upstream != null && upstream.isRemote() ? upstream : null, local, ahead, behind, null);
        }

        @Override
        public int getCommitIndex(@NotNull Commit2 commit2) {
            return commit2.getIndex();
        }

        @Override
        public void forEachParent(@NotNull Commit2 commit2, @NotNull CommitConsumer consumer) {
            Node node = byId.get(commit2.getCommitId());
            if (node != null) {
                for (CommitId parent : node.parents) {
                    // A consumer that returns false stops the loop early.
                    if (!consumer.consume(parent)) {
                        return;
                    }
                }
            }
        }

        @NotNull
        @Override
        public PushState getCommitAttrs(@NotNull Commit2 commit2) {
            if (!byId.containsKey(commit2.getCommitId())) {
                // Commits outside the loaded net are reported as unknown rather than pushable.
                return PushState.unknown;
            }
            return pushed.contains(commit2.getCommitId()) ? PushState.pushed : PushState.pushable;
        }

        @NotNull
        @Override
        public ConflictSides getParentList(@NotNull CommitId commitId) {
            Node node = byId.get(commitId);
            return new ConflictSides(node != null ? new LinkedHashSet<>(node.parents) : Collections.emptySet(), Collections.emptySet(), null);
        }

        @NotNull
        @Override
        public ConflictSides getChildList(@NotNull Commit2 commit2) {
            Set<CommitId> set = children.get(commit2.getCommitId());
            return new ConflictSides(set != null ? set : Collections.emptySet(), Collections.emptySet(), null);
        }

        @Nullable
        @Override
        public CommitId getHeadId() {
            return graph.getHeadId();
        }

        @Nullable
        @Override
        public CommitId getRefTarget(@NotNull BranchName name) {
            return targets.get(name);
        }

        @NotNull
        @Override
        public Set getRefNames() {
            return Collections.unmodifiableSet(targets.keySet());
        }

        @Override
        public void forEachCommit(@NotNull Set commitSet, @NotNull CommitProcessor processor) {
            for (CommitId id : (Set<CommitId>) commitSet) {
                Node node = byId.get(id);
                // Ids that are not in the net are skipped, and a processor that returns false ends
                // the loop.
                if (node != null && !processor.process(node, this)) {
                    return;
                }
            }
        }

        @Override
        public int getSize() {
            return byId.size();
        }
    }
}
