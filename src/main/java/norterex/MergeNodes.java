/*
 * Adds a synthetic node for an uncommitted merge or an ongoing rebase to the front of a node list,
 * with both merge heads as its parents. During a rebase it also links in the commit being rebased
 * and the next one. It does nothing when disabled, when no merge or rebase is underway, or when
 * either merge head is unknown or has no node in the map.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MergeNodes {

	private final boolean enabled;
	
	protected MergeNodes(boolean enabled) {
		this.enabled = enabled;
	}
	
	final void addMergeNodes(RepoGraph repoGraph, Map<CommitId, GraphNode> nodesByCommit, List<GraphNode> nodes) {

		if (!this.enabled) {
			return;
		}

		HeadState head = repoGraph.getHeadState();
		if (!repoGraph.isMerging() && !repoGraph.isRebasing()) {
			return;
		}

		// set while rebasing, null while just merging
		RebaseState rebaseState = head.getRebaseState();

		CommitId parent1 = head.getFirstMergeHead();
        CommitId parent2 = head.getSecondMergeHead();

        if (parent1 != null && parent2 != null) {
            List<GraphNode> parents = new ArrayList<GraphNode>();
            // The node's text depends only on whether rebase state is present.
            GraphNode merge = GraphNode.create(rebaseState != null ? "Rebasing (in progress)" : "Merging (not yet committed)");

            GraphNode node1 = nodesByCommit.get(parent1);
            if (node1 != null) {
                parents.add(node1);
            }

            GraphNode node2 = nodesByCommit.get(parent2);
            if (node2 != null) {
                parents.add(node2);
            }

            // both parent nodes are required
            if (parents.size() < 2) {
                return;
            }

            for (GraphNode parent : parents) {
                merge.addParent(parent);
            }
            // The node is inserted only after both parents have been linked.
            nodes.add(0, merge);

            if (rebaseState == null) {
                return;
            }

			CommitId currentCommitId = rebaseState.getCurrentCommit();
            GraphNode currentNode = nodesByCommit.get(currentCommitId);
            if (currentNode != null) {
                // The current commit becomes both parent and child of the merge node unless it is
                // already one of the merge heads.
                if (!currentCommitId.equals(parent1) && !currentCommitId.equals(parent2)) {
                    merge.addParent(currentNode);
                    merge.addChild(currentNode);
                }
            }

			CommitId nextCommitId = rebaseState.getNextCommit();
			if (nextCommitId == null) {
				// no next commit
				return;
			}

			GraphNode nextNode = nodesByCommit.get(nextCommitId);
			if (currentNode != null && nextNode != null) {
				// The next commit is linked to the current one only when both have nodes and the
				// next commit is neither a merge head nor the current commit.
				if (!nextCommitId.equals(parent1) && !nextCommitId.equals(parent2) && !nextCommitId.equals(currentCommitId)) {
					currentNode.addParent(nextNode);
					currentNode.addChild(nextNode);
				}
			}
        }
	}

}
