package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Visits the commits of a walk one by one with their parents; subclasses make the nodes of the commits they want,
 * linked to the nodes already made for the parents.
 */
abstract class AbstractWalkVisitor<T> {
    private final Map<CommitId, Collection> commits = new LinkedHashMap<>();
    private final Map<CommitId, CommitId[]> parentsById = new HashMap<>();
    private final Map<CommitId, GraphNode2> nodesById = new HashMap<>();

    @NotNull
    protected abstract CommitId getCommit(T commit);

    @NotNull
    protected abstract Collection getCommitRefs(T commit);

    /**
     * @param parentNodes gives for a commit the nodes made so far for its parents
     * @return whether the walk has found what it looks for and may stop
     */
    protected abstract boolean visitEntry(T commit, Function parentNodes, CancelFlag cancelFlag);

    /** @return whether the walk may stop */
    public final boolean visit(T commit, @NotNull CommitId[] parents, @NotNull CancelFlag cancelFlag) {
        if (cancelFlag.isCancelled()) {
            return true;
        }
        final CommitId id = getCommit(commit);
        commits.put(id, getCommitRefs(commit));
        parentsById.put(id, parents);
        return visitEntry(commit, entry -> getParentNodes(getCommit((T) entry)), cancelFlag);
    }

    /** Records the node made for a commit, so that its children link to it. */
    protected final void addNode(@NotNull GraphNode2 node) {
        nodesById.put(node.getCommitId(), node);
    }

    /** The commits visited, in order, each with its refs. */
    @NotNull
    public final Map getCommits() {
        return commits;
    }

    @NotNull
    private List getParentNodes(@NotNull CommitId id) {
        final List result = new ArrayList();
        for (CommitId parent : parentsById.getOrDefault(id, new CommitId[0])) {
            final GraphNode2 node = nodesById.get(parent);
            if (node != null) {
                result.add(node);
            }
        }
        return result;
    }
}
