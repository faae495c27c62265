/*
 * Orders commit nodes so that every node comes before all of its parents, starting at the head tip
 * and following parent chains through a primary and a secondary stack. sort first numbers nodes by
 * input position (their lane) and builds successor lists from the predecessor lists. releaseParent
 * then removes each emitted child from its parent's successors and schedules the parent only once
 * none remain. Merges whose other parents still have unemitted side branches are postponed on a
 * branch stack, and the RootOrder decides where the other tips (nodes without successors) are
 * interleaved.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class GraphSorter {
    /**
     * Backs getRootOrder: a string property whose options are the four RootOrder names and whose
     * default is byTimeAndMerge; its value is read again on every getRootOrder call.
     */
    private static final StringProp sortingRootOrder =
                new @QPropDescS(key = "log.graph.sortingRootOrder",
                                          options = "beforeFirstMerge,downmost,byTime,byTimeAndMerge",
                                          def = "byTimeAndMerge",
                                          needsRestart = false,
                                          desc = "Specifies the sorting of Log roots.")
                SortingRootOrderProperty();

    /**
     * Compared only against PRIMARY_PARENTS_FIRST in sort, so AS_IS and MERGE_PARENTS_FIRST both
     * take the branch that puts a merge's second parent on the primary stack.
     */
    private final ParentOrder order;

    /**
     * downmost matches neither tryEmitByTime nor tryEmitBeforeFirstMerge, so under it other tips
     * wait until both parent stacks are empty and no postponed merge is ready.
     */
    private final @NotNull RootOrder rootOrder;

    @NotNull
    public static RootOrder getRootOrder() {
        // Any text matching none of the first three names, the default included, yields
        // byTimeAndMerge.
        switch (StringUtils.normalize(sortingRootOrder.getValue())) {
            case "beforeFirstMerge":
                return RootOrder.beforeFirstMerge;
            case "downmost":
                return RootOrder.downmost;
            case "byTime":
                return RootOrder.byTime;
            case "byTimeAndMerge":
            default:
                return RootOrder.byTimeAndMerge;
        }
    }

    /**
     * Returns the nodes in emission order, or an empty list for no nodes; the Checks require each
     * CommitNode once, no commit error, and all predecessors in the list. Lanes and successor
     * lists of the nodes are changed along the way.
     */
    public static List sort(@NotNull final List nodes, @NotNull final GraphSorter sorter) {
        boolean primary = sorter.order == ParentOrder.PRIMARY_PARENTS_FIRST;
        RootOrder root_order = sorter.rootOrder;
        Set present_nodes = new HashSet();

        int lane;
        // The lane is the input position; tryEmitByTime later compares tips by it.
        for (lane = 0; lane < nodes.size(); ++lane) {
            CommitNode node   = (CommitNode) nodes.get(lane);

            Check.check(present_nodes.add(node));
            Check.check(node.getCommit().getError() == null);

            node.setLane(lane);
        }

        // Builds reverse edges: each node is appended to the successors of each predecessor, so a
        // parent with two children ends with two successors.
        for (Iterator n = nodes.iterator(); n.hasNext(); ) {
            CommitNode node = (CommitNode) n.next();
            List parents_of_node = node.getPredecessors();
            Check.check(present_nodes.containsAll(parents_of_node));

            for (Iterator p = parents_of_node.iterator(); p.hasNext(); ) {
                CommitNode parent_of_node = (CommitNode) p.next();
                parent_of_node.addSuccessor(node);
            }
        }

        ////////////// Sort nodes /////////////////
        LinkedList branch_stack      = new LinkedList();
        LinkedList primary_stack     = new LinkedList();
        LinkedList secondary_stack   = new LinkedList();
        LinkedList root_list         = new LinkedList();
        CommitNode working_tree_head = null;

        // Tips are collected in lane order; the first tip is the default head, and a later tip
        // whose commit is the head replaces it, so with several such tips the last one wins.
        for (lane = 0; lane < nodes.size(); ++lane) {
            CommitNode node = (CommitNode) nodes.get(lane);

            if (node.getSuccessors().isEmpty()) {
                if (working_tree_head == null) {
                    working_tree_head = node;
                } else if (node.getCommit().isHead()) {
                    working_tree_head = node;
                }

                root_list.add(node);
            }
        }

        // Without any tip the Check requires an empty input.
        if (working_tree_head == null) {
            Check.check(nodes.isEmpty());
            return Collections.emptyList();
        } else {
            // The head tip seeds the primary stack so it is emitted first; the other tips wait in
            // root_list, still sorted by lane.
            root_list.remove(working_tree_head);
            primary_stack.add(working_tree_head);
            ReachabilityCache reachability_cache = new ReachabilityCache();
            Set inserted_nodes_set = new HashSet();
            Set branch_stack_set  = new HashSet();
            List inserted_nodes = new LinkedList();

            // Each pass takes one node by priority: a ready postponed merge, the primary stack,
            // the secondary stack, the remaining tips, and last a postponed merge taken by force.
            while(true) {
                // set when only postponed nodes are left, so the node is taken without further postponing
                boolean forced = false;
                CommitNode first_branch;
                // The top postponed merge is rechecked on every pass; once its sibling branches
                // are emitted it goes ahead of everything else.
                if (branch_stack.size() > 0 && !hasPendingBranch((CommitNode)branch_stack.get(0), reachability_cache, branch_stack_set)) {
                    first_branch = (CommitNode)branch_stack.removeFirst();
                    Check.check(branch_stack_set.remove(first_branch));
                } else if (primary_stack.size() > 0) {
                    first_branch = (CommitNode)primary_stack.removeFirst();
                } else if (secondary_stack.size() > 0) {
                    first_branch = (CommitNode)secondary_stack.removeFirst();
                } else if (root_list.size() > 0) {
                    first_branch = (CommitNode)root_list.removeFirst();
                } else {
                    // With every source empty, all nodes must have been emitted, since a parent is
                    // pushed as soon as its last child is emitted.
                    if (branch_stack.size() <= 0) {
                        Check.check(inserted_nodes.size() == nodes.size());

                        return inserted_nodes;
                    }
                    // Skipping the check here keeps the loop from pushing the same merge back
                    // forever.
                    first_branch = (CommitNode)branch_stack.removeFirst();
                    forced = true;
                }

                // The head is never postponed; a postponed node goes to the front of branch_stack,
                // so the latest one is rechecked first.
                if (first_branch != working_tree_head && !forced && hasPendingBranch(first_branch, reachability_cache, branch_stack_set)) {
                    Check.check(branch_stack_set.add(first_branch));
                    branch_stack.add(0, first_branch);
                } else if (!tryEmitByTime(root_order, primary_stack, root_list, first_branch)
                        && !tryEmitBeforeFirstMerge(root_order, primary_stack, root_list, first_branch, working_tree_head)) {
                    // Reached when neither try method re-queued the node; a re-queued node returns
                    // after the tips placed before it, when root_list no longer holds tips that
                    // would make either method return true again.
                    Check.check(inserted_nodes_set.add(first_branch));
                    inserted_nodes.add(first_branch);
                    List parents = first_branch.getPredecessors();
                    // A node without parents ends its chain, a single parent goes to the primary
                    // stack, and for a merge one chosen parent goes to the primary stack and the
                    // rest to the secondary stack.
                    if (parents.size() != 1) {
                        if (parents.size() >= 2) {
                            int i;
                            // Example with parents [a, b, c] all released: primary mode gives
                            // primary [a] and secondary [c, b]; otherwise primary [b] and
                            // secondary [a, c], because the first parent is released last.
                            if (primary) {
                                releaseParent(first_branch, (CommitNode) parents.get(0), primary_stack);

                                for (i = 1; i < parents.size(); ++i) {
                                    releaseParent(first_branch, (CommitNode) parents.get(i), secondary_stack);
                                }
                            } else {
                                releaseParent(first_branch, (CommitNode) parents.get(1), primary_stack);

                                for (i = 2; i < parents.size(); ++i) {
                                    releaseParent(first_branch, (CommitNode) parents.get(i), secondary_stack);
                                }

                                releaseParent(first_branch, (CommitNode) parents.get(0), secondary_stack);
                            }
                        }
                    } else {
                        releaseParent(first_branch, (CommitNode) parents.get(0), primary_stack);
                    }
                }
            }
        }
    }

    public GraphSorter(@NotNull final ParentOrder order, @NotNull final RootOrder rootOrder) {
        this.order = order;
        this.rootOrder = rootOrder;
    }

    @NotNull
    public ParentOrder getOrder() {
        return this.order;
    }

    /**
     * @param root_list Nodes from roots (multiple branches).
     * @param to_insert Node that is going to be inserted into final log.
     * @return Whether to_insert was put back onto the primary stack behind earlier root nodes.
     */
    private static boolean tryEmitByTime(final RootOrder rootOrder, final LinkedList primary_stack, final LinkedList root_list, final CommitNode to_insert) {
        // Only the two time-based orders interleave tips here, and only while tips remain.
        if ((rootOrder != RootOrder.byTime && rootOrder != RootOrder.byTimeAndMerge) || root_list.isEmpty()) {
            return false;
        }
        boolean ignoreMerges = rootOrder == RootOrder.byTimeAndMerge;
        // collect root nodes ordered before to_insert
        List nodes_to_insert = new ArrayList();

        // root_list is sorted by lane, so this takes the prefix of tips with a lower lane than
        // to_insert; under byTimeAndMerge a commit with exactly one parent takes none. Example:
        // tips at lanes [3, 7] and a merge at lane 5 move tip 3 and leave tip 7.
        while(root_list.size() > 0 &&
                ((CommitNode)root_list.getFirst()).getLane() < to_insert.getLane() &&
                !(ignoreMerges && to_insert.getCommit().getParents().size() == 1)) {
            CommitNode node = (CommitNode)root_list.removeFirst();
            nodes_to_insert.add(node);
        }

        if (nodes_to_insert.isEmpty()) {
            return false;
        } else {
            // to_insert goes in first and the tips in front of it, so the stack becomes [tip 3,
            // merge 5, ...] and the tips are emitted before it in lane order.
            primary_stack.add(0, to_insert);
            primary_stack.addAll(0, nodes_to_insert);
            root_list.removeAll(nodes_to_insert);
            return true;
        }
    }

    /**
     * @param root_list Nodes from roots (multiple branches).
     * @param to_insert Node that is going to be inserted into final log.
     * @return Whether to_insert was put back onto the primary stack behind all root nodes.
     */
    private static boolean tryEmitBeforeFirstMerge(final RootOrder rootOrder, final LinkedList primary_stack, final LinkedList root_list, final CommitNode to_insert, final CommitNode head) {
        if (rootOrder == RootOrder.beforeFirstMerge && !root_list.isEmpty()) {
            List predecessors = to_insert.getPredecessors();
            List head_predecessors = head.getPredecessors();
            // Fires on the first merge other than the head, or on a parent of a merging head; all
            // remaining tips go before it and root_list is emptied, so this fires at most once per
            // sort.
            if ((predecessors.size() >= 2 && to_insert != head) || (head_predecessors.size() >= 2 && head_predecessors.contains(to_insert))) {
                primary_stack.add(0, to_insert);
                primary_stack.addAll(0, root_list);
                root_list.clear();
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether a merge node has a non-first parent with another successor that is neither postponed
     * nor reachable from the first parent. Such a merge node is postponed.
     */
    private static boolean hasPendingBranch(CommitNode parent, final ReachabilityCache reachability_cache, final Set branch_stack_set) {
        List parents = parent.getPredecessors();
        // Non-merges never wait.
        if (parents.size() < 2) {
            return false;
        } else {
            CommitNode parent_a = (CommitNode)parents.get(0);

            for(int parent_it = 1; parent_it < parents.size(); ++parent_it) {
                CommitNode to_insert = (CommitNode)parents.get(parent_it);
                // Successor lists shrink as children are emitted, so these are this parent's
                // unemitted children; the Check holds because the merge itself is removed only
                // when it is emitted.
                List children = to_insert.getSuccessors();
                Check.check(children.contains(parent));
                if (children.size() >= 2) {
                    for (CommitNode child : (List<CommitNode>) children) {
                        if (child == parent) {
                            continue;
                        }
                        // whether unmerged child isn't already in the branch_stack
                        if(!branch_stack_set.contains(child)) {
                            // child is not reachable from the first parent
                            if(!reachability_cache.isAncestor(parent_a, child)) {
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        }
    }

    /**
     * The parent is pushed to the front only when node was its last listed child, which makes
     * every node follow all of its children; the Check fails if node was not listed, as on a
     * second release.
     */
    private static void releaseParent(final CommitNode node, final CommitNode parent, final LinkedList stack) {
        List parent_children = parent.getSuccessors();
        Check.check(parent_children.remove(node));
        if (parent_children.isEmpty()) {
            stack.add(0, parent);
        }
    }
}
