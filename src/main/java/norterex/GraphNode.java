package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the Log graph: a commit (with its log entry and the ref labels shown at it) or a pseudo-commit such as
 * the merge in progress, linked to its parent and child nodes.
 */
public final class GraphNode {
    @Nullable
    private final CommitId commitId;
    @Nullable
    private final String label;
    private final boolean complete;
    @Nullable
    private LogEntry entry;
    private List refs = Collections.emptyList();
    private final List<GraphNode> parents = new ArrayList<>();
    private final List<GraphNode> children = new ArrayList<>();

    private GraphNode(@Nullable CommitId commitId, @Nullable String label, boolean complete) {
        this.commitId = commitId;
        this.label = label;
        this.complete = complete;
    }

    /** @param complete whether all of the commit's parents are known */
    @NotNull
    public static GraphNode create(@NotNull CommitId commitId, boolean complete) {
        return new GraphNode(commitId, null, complete);
    }

    /** A node that stands for no commit, e.g. the merge that is not committed yet. */
    @NotNull
    public static GraphNode create(@NotNull String label) {
        return new GraphNode(null, label, true);
    }

    /** The node with its entry and refs, without links. */
    @NotNull
    public static GraphNode copy(@NotNull GraphNode node) {
        return copy(node, node.complete);
    }

    @NotNull
    public static GraphNode copy(@NotNull GraphNode node, boolean complete) {
        GraphNode copy = new GraphNode(node.commitId, node.label, complete);
        copy.entry = node.entry;
        copy.refs = node.refs;
        return copy;
    }

    /** Links {@code copy} to the copies (in {@code copies}) of {@code original}'s parents. */
    public static void copyParents(@NotNull GraphNode original, @NotNull GraphNode copy, @NotNull Map<GraphNode, GraphNode> copies) {
        for (GraphNode parent : original.parents) {
            GraphNode parentCopy = copies.get(parent);
            if (parentCopy != null) {
                copy.addParent(parentCopy);
            }
        }
    }

    @Nullable
    public CommitId getCommitId() {
        return commitId;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    public boolean isComplete() {
        return complete;
    }

    @Nullable
    public LogEntry getEntry() {
        return entry;
    }

    public void setEntry(@Nullable LogEntry entry) {
        this.entry = entry;
    }

    /** Forgets the links of the node; they are made anew from its (new) entry. */
    public void refresh() {
        parents.clear();
        children.clear();
    }

    /** The ref labels shown at the node. */
    @NotNull
    public List getRefs() {
        return refs;
    }

    public void setRefs(@NotNull List refs) {
        this.refs = refs;
    }

    @NotNull
    public List<GraphNode> getParents() {
        return Collections.unmodifiableList(parents);
    }

    @NotNull
    public List<GraphNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addParent(@NotNull GraphNode parent) {
        if (!parents.contains(parent)) {
            parents.add(parent);
        }
    }

    public void addChild(@NotNull GraphNode child) {
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    @Override
    public String toString() {
        return commitId != null ? commitId.toString() : String.valueOf(label);
    }
}
