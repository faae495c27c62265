/*
 * Builds a working tree node for a log's node list, labelled with index and work tree change
 * counts, linked to the head commit's node and inserted in front of it. First it walks parent
 * links that leave the list to collect outside nodes, such as an earlier working tree node, whose
 * child links detachAll then cuts. The node from the previous call is kept in workingNode and
 * reused instead of a new one when isEquivalentNode finds the two alike.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WorkingTreeInserter {
   private final CommitId head;

   private final NodeIndex nodeIndex;
   private final @NotNull NodeFactory nodeFactory;

   /**
    * Working tree node from the previous call, compared with each new node so an equivalent one
    * can be reused.
    */
   private GraphNode2 workingNode;

   protected WorkingTreeInserter(final @Nullable CommitId head, final NodeIndex nodeIndex, final @NotNull NodeFactory nodeFactory) {
      this.head = head;
      this.nodeIndex = nodeIndex;
      this.nodeFactory = nodeFactory;
   }

   /**
    * Inserts a working tree node linked to the node of {@code head} and returns {@code details.getCommit()}.
    */
   @Nullable
   protected Commit prependWorkingTree(final List nodes, final LogDetails details) {
      // Tells which parents lie outside the list.
      final Set present = new HashSet(nodes);

      GraphNode2 head_node = null;
      int head_pos = 0;

      final List branch_stack = new ArrayList();
      // Seeds branch_stack with all parents of any node that has a parent outside the list, and
      // finds the head's node; if several nodes carry the head id, the last one wins.
      for(int pos = 0; pos < nodes.size(); ++pos) {
         final GraphNode2 node = (GraphNode2)nodes.get(pos);
         if (!present.containsAll(node.getParents())) {
            branch_stack.addAll(node.getParents());
         }

         if (Objects.equals(node.getCommitId(), this.head)) {
            head_node = node;
            head_pos = pos;
         }
      }

      final Set visited_nodes = new HashSet();
      final List root_branches = new ArrayList();

      // Walks breadth-first up parent links; each node is visited once, and each outside node must
      // have a status and is recorded in root_branches.
      while(branch_stack.size() > 0) {
         final GraphNode2 node = (GraphNode2)branch_stack.remove(0);
         if (visited_nodes.add(node)) {
            if (!present.contains(node)) {
               Check.check(node.getStatus() != null);
               Check.check(!root_branches.contains(node));
               root_branches.add(node);
            }

            branch_stack.addAll(node.getParents());
         }
      }

      // A nonempty list without the head's node gets no working tree node: outside links are cut
      // and null is returned. An empty list goes on with head_pos 0.
      if (nodes.size() > 0 && head_node == null) {
         detachAll(root_branches);
         return null;
      } else {
         final ConfirmActionPair lookup_result = this.nodeIndex.lookup(nodes);
         // The lookup pair gives an optional name to append to the label and a flag that forces a
         // node even without changes.
         final String matching_node_name = lookup_result != null ? (String)lookup_result.first : null;
         final boolean has_matching_node = (lookup_result != null ? ((Boolean) lookup_result.second).booleanValue() : false);
         final Commit commit = details.getCommit();
         Logger2.DEBUG.debug(() -> {
            return "Prepend working tree for " + Commit.describe(commit);
         });

         GraphNode2 working_tree = null;
         final boolean isInIndex = details.isInIndex();
         final boolean isInWorkTree = details.isInWorkTree();
         // No node is made unless the index or work tree has changes or the lookup matched.
         if (isInIndex || isInWorkTree || has_matching_node) {
            final StringBuilder sb = new StringBuilder();

            // header
            if(isInIndex && isInWorkTree) {
               sb.append("Working Tree/Index");
            } else if(isInWorkTree) {
               sb.append("Working Tree");
            } else if(isInIndex) {
               sb.append("Index");
            } else {
               sb.append("Index");
            }

            final int changed_count = commit != null ? commit.getChangedCount() : 0;
            final int staged_count = commit != null ? commit.getStagedCount() : 0;
            int submodule_count = commit != null ? commit.getSubmoduleCount() : 0;
            final GitException2 err = commit != null ? commit.getError() : null;

            boolean added_item = false;

            // counters
            if(commit != null && commit.getWorkTree() != null && err == null) {
               sb.append(" (");
               if (changed_count > 0) {
                  sb.append(changed_count);
                  sb.append(" changed");
                  added_item = true;
               }
               if (staged_count > 0) {
                  if (added_item) {
                     sb.append(", ");
                  }

                  sb.append(staged_count);
                  sb.append(" staged");
                  added_item = true;
               }
               if (submodule_count > 0) {
                  if (added_item) {
                     sb.append(", ");
                  }

                  appendCount(submodule_count, sb, "submodule", "submodules");

                  sb.append(" with modifications");
                  added_item = true;
               }
               if (!added_item) {
                  sb.append("clean");
               }
               sb.append(")");
            }

            if (matching_node_name != null) {
               sb.append(", ");
               sb.append(matching_node_name);
            }
            // error
            if (err != null) {
               sb.append(": ");
               sb.append(err.getMessage());
            }

            ChangeArea area;
            // Conflicts win over counts; both counts give MIXED, and an error with no counts also
            // gives MIXED.
            if(commit != null && commit.hasConflicts()) {
               area = ChangeArea.CONFLICTS;
            } else if (changed_count > 0 && staged_count > 0) {
               area = ChangeArea.MIXED;
            } else if(changed_count > 0) {
               area = ChangeArea.WT;
            } else if(staged_count > 0) {
               area = ChangeArea.INDEX;
            } else if(err != null) {
               area = ChangeArea.MIXED;
            } else {
               area = ChangeArea.NONE;
            }
            working_tree = this.nodeFactory.create(sb.toString(), area);
         }

         // insert working tree node into log model
         if (working_tree == null) {
            detachAll(root_branches);
            return commit;
         } else {
            // head_node is null here only for an empty list.
            if (head_node != null) {
               working_tree.linkTo(head_node);
            }

            // With a lookup match the node goes to the top of the list rather than just above the
            // head's node.
            if (matching_node_name != null) {
               this.nodeIndex.register(working_tree);
               head_pos = 0;  // insert working tree at the top
            }

            List to_insert = new ArrayList();
            // Whichever of the new and previous nodes is dropped joins root_branches so its links
            // are cut; the kept node is then removed from that list so its own links survive.
            if(isEquivalentNode(working_tree, this.workingNode)) {
               // reuse the old equivalent node
               addIfNotPresent(working_tree, root_branches);
               working_tree = this.workingNode;
            } else {
               addIfNotPresent(this.workingNode, root_branches);
               this.workingNode = working_tree;
            }
            to_insert.add(working_tree);
            root_branches.remove(working_tree);

            detachAll(root_branches);

            for(GraphNode2 to_insert_node : (List<GraphNode2>)to_insert) {
               // Inserting at head_pos shifts the head's node down by one, so the working tree
               // node sits directly above it.
               nodes.add(head_pos, to_insert_node);
            }

            return commit;
         }
      }
   }

   /**
    * Two nulls match; otherwise nodes match when their children lists are equal and their
    * statuses, which must be present, agree in state and name.
    */
   private boolean isEquivalentNode(@Nullable GraphNode2 a, @Nullable GraphNode2 b) {
      if(a == null && b == null) {
         return true;
      } else if((a == null) != (b == null)) {
         return false;
      } else if(!Objects.equals(a.getChildren(), b.getChildren())) {
         return false;
      } else {
         final NamedStatus aSt = (NamedStatus) Check.check(a.getStatus());
         final NamedStatus bSt = (NamedStatus) Check.check(b.getStatus());

         if(aSt.getState() != bSt.getState()) {
            return false;
         } else if(!Objects.equals(aSt.getName(), bSt.getName())) {
            return false;
         } else {
            return true;
         }
      }
   }

   private static void addIfNotPresent(@Nullable GraphNode2 node, @NotNull List to) {
      if(node != null && !to.contains(node)) {
         to.add(node);
      }
   }

   private static void detachAll(List nodes) {
      for (GraphNode2 node : (List<GraphNode2>) nodes) {
         // Iterates over a copy so detaching may change the node's children list without
         // disturbing the loop.
         List<GraphNode2> children = new ArrayList<>(node.getChildren());
         for (GraphNode2 child : children) {
            node.detach(child);
         }
      }
   }

   /**
    * Singular only for a count of 1 or less, e.g. "1 submodule" but "2 submodules".
    */
   private static void appendCount(final int count, final StringBuilder sb, final String single, final String multiple) {
      sb.append(count);
      sb.append(" ");
      if(count > 1) {
         sb.append(multiple);
      } else {
         sb.append(single);
      }
   }


}
