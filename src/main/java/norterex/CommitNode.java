/*
 * Wraps a graph commit and links it to the nodes of its parents, reached through each parent's
 * attachment, so that predecessor and successor lists mirror each other. linkCommit fills the
 * predecessors from the non-hidden parents and then from any merge parents, and it appends this
 * node to each parent's successors. setLane stores the lane and starts a new successor list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of the graph together with its linked predecessors, successors and lane.
 */
final class CommitNode {

    private final GraphNode2 commit;

    private List successors;
    private List predecessors;

    private int lane;

    public CommitNode(@NotNull final GraphNode2 commit) {
        this.commit = commit;

    }

    @Override
    public String toString() {
        return commit.toString();
    }

    @NotNull
    public GraphNode2 getCommit() {
        return commit;
    }

    @NotNull
    public List getPredecessors() {
        // linkCommit must run first, because Collections.unmodifiableList rejects a null list.
        return Collections.unmodifiableList(predecessors);
    }

    @NotNull
    public List getSuccessors() {
        return successors;
    }

    /**
     * Every parent's attachment must already be a CommitNode. Merge parents are linked after the
     * filtered primary parents and are not checked for being hidden.
     */
    public void linkCommit() {
        predecessors = new ArrayList<>();

        linkParents(filterHidden(commit));

        final List mergeParents = commit.getMergeParents();
        if (mergeParents != null) {
            linkParents(mergeParents);
        }
    }

    /**
     * Replaces the successor list with an empty one, which drops any successors linked before this
     * call.
     */
    public void setLane(final int lane) {
        this.lane = lane;
        successors = new ArrayList<>();
    }

    public int getLane() {
        return lane;
    }

    public void addSuccessor(@NotNull final CommitNode node) {
        Check.isTrue(!successors.contains(node));
        successors.add(node);
    }

    @Nullable
    List rawSuccessors() {
        return successors;
    }

    /**
     * Links this node and the nodes of the given parents in both directions.
     */
    private void linkParents(final List parents) {
        for (final GraphNode2 parent : (List<GraphNode2>) parents) {
            final CommitNode mirror = (CommitNode) Check.notNull(parent.getAttachment());

            predecessors.add(mirror);

            // The first child to link creates the parent's successor list; after that, this node
            // must not already be listed in it.
            if (mirror.successors == null) {
                mirror.successors = new ArrayList<>();
            } else {
                Check.isTrue(!mirror.successors.contains(this));
            }

            mirror.successors.add(this);
        }
    }

    /**
     * Returns the parent list itself when no parent is hidden, and otherwise a copy without the
     * hidden ones. For example, parents [A, B] with B hidden give [A].
     */
    private static List filterHidden(final GraphNode2 node) {
        boolean grabbed = false;
        final List parents = node.getParents();
        for (final GraphNode2 parent : (List<GraphNode2>) parents) {
            grabbed |= parent.isHidden();
        }

        if (!grabbed) {
            return parents;
        }

        final List relevants = new ArrayList(parents);
        for (final Iterator iter = relevants.iterator(); iter.hasNext(); ) {
            final GraphNode2 nod = (GraphNode2) iter.next();
            if (nod.isHidden()) {
                iter.remove();
            }
        }
        return relevants;
    }
}
