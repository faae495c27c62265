/*
 * Holds one row of the Git Log graph: identity and display flags fixed by the constructor, plus
 * data filled in later. Callers create a node, fill it with init, link it with addParent, linkTo
 * or link, and then call finish. finish picks the NodeType from the status, the stash or the real
 * parent count. Each link is stored on both sides, the parent in parents and this node in that
 * parent's children, and detach undoes both. copyState and copyInto carry a node's state to a new
 * node, and copyInto also remaps its parent links through a map of old to new nodes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row node of the Git Log graph: a commit, or the Working Tree/Index row (which has a status instead of a commit id).
 */
public class GraphNode2 {
    @Nullable
    private final CommitId commitId;
    @Nullable
    private final NamedStatus status;
    private final boolean selected;
    @NotNull
    private final PushState pushState;
    @Nullable
    private final Label label;
    private final boolean pinned;
    private final boolean pending;
    /**
     * Raw lists of GraphNode2. addParent and detach keep both directions in step, so changes
     * should go through them.
     */
    private final List parents = new ArrayList();
    private final List children = new ArrayList();
    /**
     * Null until init; while null, getParentCount falls back to the linked parents.
     */
    @Nullable
    private CommitInfo info;
    /**
     * -1 until init sets the row position.
     */
    private int index = -1;
    @NotNull
    private List branches = Collections.emptyList();
    @Nullable
    private StashEntry stash;
    @NotNull
    private ConflictSides sides = ConflictSides.EMPTY;
    private boolean ranked;
    @Nullable
    private RepoRemote remote;
    @Nullable
    private GraphLayout layout;
    @Nullable
    private List collapsedCommits;
    private boolean dirty;
    /**
     * Set from status in the constructor, then changed by register or finish.
     */
    @NotNull
    private NodeType type;
    /**
     * Free slot tying the node to another object for one operation, e.g. GraphBuilder's sort
     * stores a CommitNode here and clears it.
     */
    @Nullable
    private Object attachment;
    @Nullable
    private GitException2 error;
    @Nullable
    private String description;

    protected GraphNode2(@Nullable CommitId commitId, @Nullable NamedStatus status, boolean selected, @NotNull PushState pushState,
                         @Nullable Label label, boolean pinned, boolean pending) {
        this.commitId = commitId;
        this.status = status;
        this.selected = selected;
        this.pushState = pushState;
        this.label = label;
        this.pinned = pinned;
        this.pending = pending;
        this.type = status != null ? NodeType.WORKING_TREE : NodeType.COMMIT;
    }

    /** Marks a node created for a path (working tree or index) as such. */
    protected static void register(@NotNull GraphNode2 node) {
        // Also clears ranked so isUnranked holds. A later finish resets the type unless the node
        // has a status.
        node.type = NodeType.WORKING_TREE;
        node.ranked = false;
    }

    /** Copies what {@link #init} and later calls set, but not the links. */
    protected static void copyState(@NotNull GraphNode2 dst, @NotNull GraphNode2 src) {
        // Links, commitId, status, the constructor flags, description, error and attachment are
        // not copied; lists such as branches are shared, not duplicated.
        dst.info = src.info;
        dst.index = src.index;
        dst.branches = src.branches;
        dst.stash = src.stash;
        dst.sides = src.sides;
        dst.ranked = src.ranked;
        dst.remote = src.remote;
        dst.layout = src.layout;
        dst.collapsedCommits = src.collapsedCommits;
        dst.dirty = src.dirty;
        dst.type = src.type;
    }

    /** Copies the state of {@code src} into {@code dst} and links {@code dst} to the copies ({@code map}: old node to new node) of src's parents. */
    protected static void copyInto(@NotNull GraphNode2 src, @NotNull GraphNode2 dst, @NotNull Map map) {
        copyState(dst, src);
        for (Object parent : src.parents) {
            GraphNode2 copy = (GraphNode2)map.get(parent);
            // A parent with no copy in the map is linked as the original node, which then also
            // lists dst among its children.
            dst.addParent(copy != null ? copy : (GraphNode2)parent);
        }
    }

    /**
     * Adds each listed node as a parent in list order, without a duplicate check.
     */
    public static void link(@NotNull GraphNode2 node, @NotNull List parents) {
        for (Object parent : parents) {
            node.addParent((GraphNode2)parent);
        }
    }

    @Nullable
    public static BranchName getPrimaryBranch(@NotNull GraphNode2 node) {
        // Prefers the first local branch, then the first head of any kind; returns null when there
        // are no heads.
        for (Object head : node.getBranches()) {
            BranchName name = ((BranchHead)head).getBranchName();
            if (name.isLocal()) {
                return name;
            }
        }
        return node.getBranches().isEmpty() ? null : ((BranchHead)node.getBranches().get(0)).getBranchName();
    }

    @NotNull
    public static Set collectCommitIds(@NotNull Collection nodes) {
        // Keeps node order and drops duplicates and nodes without a commit, such as the working
        // tree row.
        Set ids = new LinkedHashSet();
        for (Object node : nodes) {
            CommitId id = ((GraphNode2)node).getCommitId();
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * A null branches becomes an empty list. Calling init again overwrites all six values, as
     * GraphBuilder does to set ranked.
     */
    public void init(@NotNull CommitInfo info, int index, @Nullable List branches, @Nullable StashEntry stash, @NotNull ConflictSides sides, boolean ranked) {
        this.info = info;
        this.index = index;
        this.branches = branches != null ? branches : Collections.emptyList();
        this.stash = stash;
        this.sides = sides;
        this.ranked = ranked;
    }

    /** Fixes the node's type once its data is known. */
    public void finish() {
        // Status wins over stash, and stash over parent count, e.g. two real parents and no stash
        // give MERGE, and zero give ROOT.
        if (status != null) {
            type = NodeType.WORKING_TREE;
        } else if (stash != null) {
            type = NodeType.STASH;
        } else {
            int count = getParentCount();
            type = count == 0 ? NodeType.ROOT : count > 1 ? NodeType.MERGE : NodeType.COMMIT;
        }
    }

    /**
     * No duplicate check: calling twice with one parent links it twice, while linkTo checks first.
     */
    public void addParent(@NotNull GraphNode2 parent) {
        parents.add(parent);
        parent.children.add(this);
    }

    /** Links this node (e.g. the working tree) to the node it is based on. */
    public void linkTo(@NotNull GraphNode2 parent) {
        if (!parents.contains(parent)) {
            addParent(parent);
        }
    }

    public void detach(@NotNull GraphNode2 child) {
        // Removes one occurrence on each side.
        children.remove(child);
        child.parents.remove(this);
    }

    @Nullable
    public CommitId getCommitId() {
        return commitId;
    }

    @Nullable
    public CommitId getCommit() {
        return commitId;
    }

    @Nullable
    public NamedStatus getRef() {
        return status;
    }

    @Nullable
    public NamedStatus getStatus() {
        return status;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * A node that is not selected counts as hidden, and getMergeParents routes lanes past it.
     */
    public boolean isHidden() {
        return !selected;
    }

    @NotNull
    public PushState getPushState() {
        return pushState;
    }

    @Nullable
    public Label getLabel() {
        return label;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isPending() {
        return pending;
    }

    @NotNull
    public List getParents() {
        return parents;
    }

    @NotNull
    public List getChildren() {
        return children;
    }

    /** The parents of hidden parents, through which the lanes of this node continue; null when no parent is hidden. */
    @Nullable
    public List getMergeParents() {
        // E.g. parents P (shown) and H (hidden), with H's parents X (shown) and P, give [X], since
        // P is already a direct parent. Hidden grandparents are skipped, not followed. The result
        // is empty rather than null when a hidden parent yields nothing new.
        List result = null;
        for (Object parent : parents) {
            GraphNode2 node = (GraphNode2)parent;
            if (!node.isHidden()) {
                continue;
            }
            if (result == null) {
                result = new ArrayList();
            }
            for (Object grandParent : node.parents) {
                if (!((GraphNode2)grandParent).isHidden() && !result.contains(grandParent) && !parents.contains(grandParent)) {
                    result.add(grandParent);
                }
            }
        }
        return result;
    }

    /** The commit ids of the commit's real parents, or null for a node without commit. */
    @Nullable
    public List getRealParents() {
        return info != null ? info.getParents() : null;
    }

    public int getParentCount() {
        // Real parents from info come first, so a merge whose parents are partly hidden still
        // counts them all; without info, the linked parents are counted.
        List real = getRealParents();
        return real != null ? real.size() : parents.size();
    }

    public void setCollapsedCommits(@Nullable List collapsedCommits) {
        this.collapsedCommits = collapsedCommits;
    }

    @Nullable
    public List getCollapsedCommits() {
        return collapsedCommits;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Nullable
    public CommitInfo getInfo() {
        return info;
    }

    public int getIndex() {
        return index;
    }

    @NotNull
    public List getBranches() {
        return branches;
    }

    public boolean isUnranked() {
        return !ranked;
    }

    @Nullable
    public StashEntry getStash() {
        return stash;
    }

    @NotNull
    public ConflictSides getSides() {
        return sides;
    }

    @Nullable
    public RepoRemote getRemote() {
        return remote;
    }

    public void setRemote(@Nullable RepoRemote remote) {
        this.remote = remote;
    }

    @NotNull
    public NodeType getType() {
        return type;
    }

    @Nullable
    public String getName() {
        // Info's name comes first, then the status name for a working tree row.
        if (info != null) {
            return info.getName();
        }
        return status != null ? status.getName() : null;
    }

    @Nullable
    public String getDescription() {
        if (description != null) { // the description of its branch (branch.<name>.description), when the Log has set it
            return description;
        }
        // Falls back from body to summary, and to null without info.
        if (info == null) {
            return null;
        }
        return info.getBody() != null ? info.getBody() : info.getSummary();
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public GraphLayout getLayout() {
        return layout;
    }

    /** The items (refs, HEAD) painted in the node's cells. */
    @Nullable
    public GraphLayout getSelection() {
        // Returns the same object as getLayout.
        return layout;
    }

    public void setLayout(@Nullable GraphLayout layout) {
        this.layout = layout;
    }

    /** Whether one of the node's refs is HEAD. */
    public boolean isHead() {
        // True as soon as any head at this node is HEAD.
        for (Object head : branches) {
            if (((BranchHead)head).getBranchName().isHead()) {
                return true;
            }
        }
        return false;
    }

    /** Why the node's commit could not be read, or null. */
    @Nullable
    public GitException2 getError() {
        return error;
    }

    public void setError(@Nullable GitException2 error) {
        this.error = error;
    }

    @Nullable
    public Object getAttachment() {
        return attachment;
    }

    public void setAttachment(@Nullable Object attachment) {
        this.attachment = attachment;
    }

    @Override
    public String toString() {
        return commitId != null ? commitId.toString() : String.valueOf(getName());
    }
}
