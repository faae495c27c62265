/*
 * Holds per-commit walk state for a commit graph, keyed by each commit's integer index. It keeps a
 * growable array of nodes, two index sets marking forward and backward visits, and three maps that
 * attach parent lists and forward and backward node sets to a node. A node must be stored with
 * setNode before the per-node accessors are used, because each of them runs checkNode. When
 * CommitNet assertions are on, checkNode requires the array slot at the node's index to hold that
 * very object. ensureCapacity grows the array and installs the ParentVisitor that getVisitor hands
 * out.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChangeNet {
    /**
     * Parent lists by node index; setParentList never stores an empty list, so a missing key and
     * an empty list mean the same.
     */
    private final Map listsByIndex;
    /**
     * Forward node sets by node index; storing null removes the key.
     */
    private final Map setsByIndex;
    /**
     * Backward node sets by node index, handled like setsByIndex.
     */
    private final Map otherSetsByIndex;
    private final CommitNet net;
    /**
     * Boxed node indexes flagged through updateForwardSet; firstVisitForward only reads it.
     */
    private final Set seenForward = new HashSet();
    private final Set seenBackward = new HashSet();
    private ParentVisitor visitor;
    private int maxIndex;
    /**
     * Length is maxIndex + 1 so indexes 0..maxIndex are valid; a slot stays null until setNode
     * fills it.
     */
    private Commit2[] nodesByIndex;

    public ChangeNet(int maxCommitIndex, CommitNet net) {
        this.maxIndex = maxCommitIndex;
        this.nodesByIndex = new Commit2[maxCommitIndex + 1];
        this.net = net;
        this.listsByIndex = new HashMap();
        this.setsByIndex = new HashMap();
        this.otherSetsByIndex = new HashMap();
    }

    /**
     * Grows only: with maxIndex 10, a call with 15 copies the array to 16 slots, keeps slots 0..10
     * and leaves 11..15 null; a call with 8 keeps the array as it is. The visitor is replaced on
     * every call, whether or not the array grows.
     */
    public void ensureCapacity(int maxCommitIndex, @NotNull ParentVisitor visitor) {
        if (maxCommitIndex > this.maxIndex) {
            this.nodesByIndex = Arrays.copyOf(this.nodesByIndex, maxCommitIndex + 1);
            this.maxIndex = maxCommitIndex;
        }

        this.visitor = visitor;
    }

    public ParentVisitor getVisitor() {
        return this.visitor;
    }

    /**
     * An index above maxIndex throws ArrayIndexOutOfBoundsException; an unfilled slot yields null.
     */
    public Commit2 getNode(int index) {
        return this.nodesByIndex[index];
    }

    public void setNode(int index, @NotNull Commit2 node) {
        this.nodesByIndex[index] = node;
    }

    public int getMaxIndex() {
        return this.maxIndex;
    }

    /**
     * Walks from maxIndex down to 0, skips null slots, and returns false as soon as the callback
     * returns false; otherwise it returns true after slot 0.
     */
    public boolean forEachNodeDescending(@NotNull IndexedNodeProcessor callback) {
        for(int index = this.maxIndex; index >= 0; --index) {
            Commit2 node = this.nodesByIndex[index];
            if (node != null && !callback.process(index, node)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same walk, with a GitException2 coming out of the callback rethrown wrapped in the unchecked
     * CommitNetException.
     */
    public boolean forEachNodeOrThrow(@NotNull IndexedNodeProcessor callback) {
        try {
            // lets the checked exception be caught although the call does not declare it
            if (false) {
                throw (GitException2) null;
            }
            return this.forEachNodeDescending(callback);
        } catch (GitException2 e) {
            throw new CommitNetException(e);
        }
    }

    /**
     * True while the node's index is not yet in seenForward; it does not mark the node, which is
     * left to updateForwardSet.
     */
    public boolean firstVisitForward(@NotNull Commit2 node) {
        this.checkNode(node);
        return !this.seenForward.contains(node.getIndex());
    }

    /**
     * Returns whether seenForward changed, with the flag rules of updateSet.
     */
    public boolean updateForwardSet(@NotNull Commit2 node, boolean remove, boolean add) {
        this.checkNode(node);
        return updateSet(node, remove, add, this.seenForward);
    }

    /**
     * Backward counterpart of firstVisitForward, reading seenBackward.
     */
    public boolean firstVisitBackward(@NotNull Commit2 node) {
        this.checkNode(node);
        return !this.seenBackward.contains(node.getIndex());
    }

    public boolean updateBackwardSet(@NotNull Commit2 node, boolean remove, boolean add) {
        this.checkNode(node);
        return updateSet(node, remove, add, this.seenBackward);
    }

    @NotNull
    public List getParentLists(@NotNull Commit2 node) {
        this.checkNode(node);
        List list = (List)this.listsByIndex.get(node.getIndex());
        return list != null ? list : Collections.emptyList();
    }

    /**
     * An empty list deletes the entry instead of storing it, which keeps listsByIndex free of
     * empty values.
     */
    public void setParentList(@NotNull Commit2 node, @NotNull List list) {
        this.checkNode(node);
        if (list.isEmpty()) {
            this.listsByIndex.remove(node.getIndex());
        } else {
            this.listsByIndex.put(node.getIndex(), list);
        }

    }

    @Nullable
    public Set getForwardSet(@NotNull Commit2 node) {
        this.checkNode(node);
        return (Set)this.setsByIndex.get(node.getIndex());
    }

    /**
     * Passing null clears the node's set, so getForwardSet then returns null.
     */
    public void setForwardSet(@NotNull Commit2 node, @Nullable Set nodeSet) {
        this.checkNode(node);
        int nodeIndex = node.getIndex();
        if (nodeSet == null) {
            this.setsByIndex.remove(nodeIndex);
        } else {
            this.setsByIndex.put(nodeIndex, nodeSet);
        }

    }

    @Nullable
    public Set getBackwardSet(@NotNull Commit2 node) {
        this.checkNode(node);
        return (Set)this.otherSetsByIndex.get(node.getIndex());
    }

    /**
     * Passing null clears the node's set, so getBackwardSet then returns null.
     */
    public void setBackwardSet(@NotNull Commit2 node, @Nullable Set nodeSet) {
        this.checkNode(node);
        if (nodeSet == null) {
            this.otherSetsByIndex.remove(node.getIndex());
        } else {
            this.otherSetsByIndex.put(node.getIndex(), nodeSet);
        }

    }

    /**
     * Compares by identity, not equals, so a different Commit2 object with the same index fails
     * the check; it does nothing when CommitNet assertions are off.
     */
    private void checkNode(Commit2 node) {
        if (CommitNet.assertionsEnabled) {
            Check.check(this.nodesByIndex[node.getIndex()] == node);
        }

    }

    /**
     * remove wins over add: (add true, remove false) adds the index, remove true removes it
     * whatever add is, and both false leaves the set alone and returns false. With index 7 already
     * present, an add returns false and a remove returns true.
     */
    private static boolean updateSet(@NotNull Commit2 node, boolean remove, boolean add, @NotNull Set set) {
        boolean result = false;
        int index = node.getIndex();
        if (add && !remove) {
            result = set.add(index);
        } else if (remove) {
            result = set.remove(index);
        }

        return result;
    }
}
