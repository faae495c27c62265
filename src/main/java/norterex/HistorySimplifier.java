/*
 * Collapses runs of commits into one visible node, then restores parent links between the visible
 * nodes. collapse records in graph which node each hidden commit was folded into and keeps only
 * the first commit. process registers each node by its commit and uses those links to wire
 * already-registered nodes as parents. knownCommits, nodesByCommit and graph are shared state, so
 * a node's collapse must run before process reaches the commits it hid.
 */
package norterex;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class HistorySimplifier implements HistoryRewriter {

  /**
   * Starts as the union of rootCommits and context.commits; collapse adds each kept first commit.
   */
  private final Set knownCommits;
  private final CommitGraph graph;
  private final Map nodesByCommit;
  final Set rootCommits;

  final CommitContext2 context;

  HistorySimplifier(CommitContext2 context, Set rootCommits) {
    this.context = context;
    this.rootCommits = rootCommits;
    this.knownCommits =
        CollectionUtil.union(new Collection[]{
          this.rootCommits, this.context.commits
        });

    this.graph = CommitGraph.create();
    this.nodesByCommit = new HashMap();
  }

  @Override
  public boolean isKnown(@NotNull CommitId commit) {
    if (commit == null) {
      throwIllegalArgument(0);
    }
    return knownCommits.contains(commit);
  }


  @Override
  public CommitId[] collapse(@NotNull GraphNode2 node, @NotNull CommitId[] commit) {
    if (node == null) {
      throwIllegalArgument(1);
    }
    if (commit == null) {
      throwIllegalArgument(2);
    }

    // Empty and single-commit arrays come back unchanged; for a three-commit array only the first
    // is returned and all three are linked to the node.
    if (commit.length > 0) {
      CommitId visible = commit[0];
      knownCommits.add(visible);

      if (commit.length > 1) {
        node.setCollapsedCommits(Arrays.asList(commit)); // save for later
        node.setDirty(true);

        // remember which visible node each collapsed commit belongs to
        for (int i = 0; i < commit.length; i++) {
          // The loop starts at 0, so the kept commit is linked to this node as well.
          graph.link(commit[i], Check.notNull(node.getCommit()));
        }

        return new CommitId[]{visible};
      }
    }

    return commit;
  }

  @Override
  public void process(@NotNull GraphNode2 node) {
    if (node == null) {
      throwIllegalArgument(3);
    }

    CommitId commit = Check.notNull(node.getCommit());

    nodesByCommit.put(commit, node);
    Set nearestVisibleChildren = graph.getLinked(commit);

    for (Iterator i = nearestVisibleChildren.iterator(); i.hasNext(); ) {
      // Linked nodes not yet passed to process have no entry and are skipped.
      GraphNode2 parentNode = (GraphNode2)nodesByCommit.get(i.next());

      if (parentNode != null) {
        List realParents = Check.notNull(parentNode.getRealParents());

        // When this commit is the node's first real parent, its other real parents that are
        // already registered become its parents; otherwise this node is added only if the node
        // already has a parent.
        if (realParents.size() >= 1 && realParents.get(0).equals(commit)) {
          for (int j = 1; j < realParents.size(); j++) {
            GraphNode2 parent = (GraphNode2)nodesByCommit.get(realParents.get(j));
            if (parent != null)
              linkParent(parentNode, parent);
          }
        } else if (parentNode.getParents().size() >= 1) {
          linkParent(parentNode, node);
        }
      }
    }
  }

  private void linkParent(@NotNull GraphNode2 parentNode, @NotNull GraphNode2 parent) {
    if (parentNode == null) {
      throwIllegalArgument(4);
    }
    if (parent == null) {
      throwIllegalArgument(5);
    }

    if (parentNode.getParents().contains(parent))
      return;

    parentNode.addParent(parent);

    // Once the node holds as many parents as getParentCount reports, its collapsed list is dropped
    // and it is flagged dirty again.
    if (parentNode.getParents().size() == parentNode.getParentCount()) {
      /* We have all the parents we had originally.
         We don't need this list any more. */
      parentNode.setCollapsedCommits((List) null);

      parentNode.setDirty(true);
    }
  }

  private static void throwIllegalArgument(int parameterIndex) {
    // The reported number is the parameter's position within its method: indices 2 and 5 are
    // second parameters and give 1, so a null commit array in collapse reports argument 1; all
    // other indices give 0.
    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{Integer.valueOf(((parameterIndex == 2) || (parameterIndex == 5)) ? 1 : 0)}));
  }
}
