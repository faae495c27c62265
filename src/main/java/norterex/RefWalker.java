/*
 * Uses a JGit RevWalk to collect the commits reachable from the tips but not from the start
 * commit's parents, emitted parents first. Each commit is linked as a TopoNode child of those of
 * its parents that already have nodes, with the start commit as the root. Only commits joined to
 * the start through such links get nodes. The visit method then walks this graph breadth-first
 * from any node.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits that descend from a start commit and are in the history of the given tip commits, linked from parent
 * to child; with {@code firstParent} only first-parent links count.
 */
public final class RefWalker {
    private final CommitId start;
    private final Map<CommitId, TopoNode> nodes;

    private RefWalker(@NotNull CommitId start, @NotNull Map<CommitId, TopoNode> nodes) {
        this.start = start;
        this.nodes = nodes;
    }

    @NotNull
    public static RefWalker create(@NotNull Set tips, @NotNull CommitId start, boolean firstParent, @NotNull Provider provider) {
        Map<CommitId, TopoNode> nodes = new HashMap<>();
        try (RevWalk walk = new RevWalk(provider.getRepository())) {
            // Under first-parent the walk itself follows only first parents, and the loop below
            // also links only parent 0.
            walk.setFirstParent(firstParent);
            RevCommit startCommit = walk.parseCommit(IdConverter.toObjectId(start));
            for (Object tip : tips) {
                walk.markStart(walk.parseCommit(IdConverter.toObjectId((CommitId)tip)));
            }
            // Making the start's parents uninteresting makes the start the oldest commit the walk
            // can emit; a start with no parents adds no limit.
            for (RevCommit parent : startCommit.getParents()) {
                walk.markUninteresting(walk.parseCommit(parent));
            }
            // TOPO with REVERSE emits parents before children, so a parent's node already exists
            // when its children are linked.
            walk.sort(RevSort.TOPO);
            walk.sort(RevSort.REVERSE, true);
            for (RevCommit commit : walk) {
                CommitId commitId = IdConverter.toCommitId(commit);
                // The start gets its node without any parent link, because it is the root that
                // every other node hangs from.
                if (commitId.equals(start)) {
                    nodes.put(commitId, new TopoNode(commitId));
                    continue;
                }
                // Example: a merge counts 2 parents, or 1 under first-parent; a root commit counts
                // 0 either way.
                int parentCount = firstParent ? Math.min(1, commit.getParentCount()) : commit.getParentCount();
                for (int i = 0; i < parentCount; i++) {
                    TopoNode parent = nodes.get(IdConverter.toCommitId(commit.getParent(i)));
                    if (parent != null) {
                        // computeIfAbsent keeps one node per commit, so a merge with both parents
                        // in the map becomes a child of both. A commit with no parent in the map
                        // gets no node.
                        parent.addChild(nodes.computeIfAbsent(commitId, TopoNode::new));
                    }
                }
            }
        } catch (IOException e) {
            // Only the IOException's message is carried into the new exception.
            throw new LogRuntimeException("Cannot walk the commits of " + provider.getName() + ": " + e.getMessage());
        }
        return new RefWalker(start, nodes);
    }

    /** The start commit's node, null when no tip has it in its history. */
    @Nullable
    public TopoNode getStartNode() {
        return nodes.get(start);
    }

    /** Calls the visitor for the node and every node that descends from it, once each. */
    public void visit(@NotNull TopoNode node, @NotNull Consumer<TopoNode> visitor) {
        Set<TopoNode> seen = new HashSet<>();
        Deque<TopoNode> queue = new ArrayDeque<>();
        queue.add(node);
        // Marking the node seen at once, and each child when it is queued, makes a commit reached
        // along two merge paths be queued and visited once.
        seen.add(node);
        while (!queue.isEmpty()) {
            TopoNode next = queue.removeFirst();
            visitor.accept(next);
            for (TopoNode child : next.getChildren()) {
                if (seen.add(child)) {
                    queue.add(child);
                }
            }
        }
    }
}
