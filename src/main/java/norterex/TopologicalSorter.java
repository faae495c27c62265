/*
 * Sorts commit nodes using successor links that it builds from their predecessor lists, repeatedly
 * emitting the lowest-indexed node that no remaining node names as a predecessor. Nodes are
 * changed in place: each lane is overwritten with the list index, and successor links are added
 * and then removed as nodes are emitted.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

class TopologicalSorter {

  // Orders the commits so that each commit comes before its predecessors; ties keep the original order.
  public static List sortTopologically ( @NotNull final List commits ) {
    final Set seen = new HashSet ();
    // Lane holds the list index that orders the TreeSet below; a duplicate node fails Check.check.
    for ( int index = 0; index < commits.size (); ++index ) {
      final CommitNode commit = (CommitNode) commits.get ( index );
      Check.check ( seen.add ( commit ) );
      commit.setLane ( index );
    }

    // Every predecessor must be in the list; each edge is mirrored as a successor link, added to
    // any successors the node already had.
    for ( final Object commit : commits ) {
      final CommitNode node = (CommitNode) commit;
      final List predecessors = node.getPredecessors ();
      Check.check ( seen.containsAll ( predecessors ) );
      for ( final Object predecessor : predecessors ) {
        final CommitNode predecessorNode = (CommitNode) predecessor;
        predecessorNode.addSuccessor ( node );
      }
    }

    // Nodes without successors are ready, and the lane comparator makes the lowest original index
    // come out first.
    final Set firsts = new TreeSet<CommitNode> ( ( left, right ) -> ComparisonUtil.compare ( left.getLane (), right.getLane () ) );
    for ( final Object commit : commits ) {
      final CommitNode node = (CommitNode) commit;
      if ( node.getSuccessors ().isEmpty () ) {
        firsts.add ( node );
      }
    }

    final List sortedCommits = new ArrayList ();
    // Emitting a node removes it from each predecessor's successors. With [A, B] where B is A's
    // predecessor, A is emitted first, B loses its only successor and becomes ready.
    while ( !firsts.isEmpty () ) {
      final Iterator iterator = firsts.iterator ();
      final CommitNode commit = (CommitNode) iterator.next ();
      iterator.remove ();
      sortedCommits.add ( commit );
      for ( final Object predecessor : new ArrayList ( commit.getPredecessors () ) ) {
        final CommitNode predecessorNode = (CommitNode) predecessor;
        final List successors = predecessorNode.getSuccessors ();
        successors.remove ( commit );
        if ( successors.isEmpty () ) {
          firsts.add ( predecessorNode );
        }
      }
    }

    // A cycle leaves nodes that never become ready, so this size check fails.
    Check.check ( sortedCommits.size () == commits.size () );
    return sortedCommits;
  }
}
