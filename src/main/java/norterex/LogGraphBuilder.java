/*
 * Builds the commit graph for a log view from log command output. build gathers the start commits,
 * adding merge or rebase heads when merge nodes are requested, then picks one of two paths.
 * buildLayers walks repository indexes downward in blocks and offers intermediate results to the
 * task runner. buildFrom runs a single log over a range and links parents afterwards. Both paths
 * can filter nodes through a matcher driven by a node predicate, and both end in createResult.
 * createResult can deep-copy the nodes, adds merge nodes when there is no filter, and sorts them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builder for log graphs.
 */
public class LogGraphBuilder extends GraphTaskBase {

	private static final Logger log = LoggerFactory.getLogger("norterex.log.graph");

	public static GraphResult build(@NotNull RepoKey repoKey, @NotNull Range range, @Nullable CommitId startCommit, @NotNull CommitSelection commitSelection,
	                                @NotNull GraphContext context, @Nullable NodePredicate nodePredicate, @Nullable LimitPolicy limitPolicy, @NotNull RepoGraph repoGraph,
                                    boolean createMergeNodes, @NotNull TaskRunner3 taskRunner, @NotNull CommandResult commandResult, @NotNull CancelFlag cancelFlag)
			throws GitException2 {

		// The set is copied so the heads added below leave the caller's selection unchanged.
		@NotNull Set<CommitId> initialCommits = new HashSet<>(commitSelection.getCommitIds());
		long start = Clock.now();

		commandResult.setText(ButtonLabels.label("Running log"));

		HeadState head = repoGraph.getHeadState();
		// The merge heads are added only when both are known, and the commit being rebased is
		// added too, so their nodes exist for MergeNodes to attach to.
		if (createMergeNodes && (repoGraph.isMerging() || repoGraph.isRebasing())) {
			CommitId parent1 = head.getFirstMergeHead();
			CommitId parent2 = head.getSecondMergeHead();
			if (parent1 != null && parent2 != null) {
				initialCommits.add(parent1);
				initialCommits.add(parent2);
			}

			RebaseState rebase = head.getRebaseState();
			if (rebase != null) {
				initialCommits.add(rebase.getCurrentCommit());
			}
		}

		// if no start commit was given use the default commit
		if (startCommit == null) {
			startCommit = repoGraph.getDefaultCommitId();
		}

		// The new selection keeps the caller's commit filter but uses the extended commit set.
		CommitSelection commitSelectionWithHeads = new CommitSelection(initialCommits, commitSelection.getCommitFilter());

		MergeNodes mergeNodes = new MergeNodes(createMergeNodes);
		GraphResult result;
		if (range.isLayered()) {
			result = buildLayers(repoKey, commitSelectionWithHeads, repoGraph, mergeNodes, context, nodePredicate,
					nodePredicate == null ? limitPolicy : LimitPolicy.UNLIMITED, taskRunner, commandResult, cancelFlag); // for filtering, use UNLIMITED policy
		} else {
			// startCommit is used only on this non-layered path.
			result = buildFrom(repoKey, range, startCommit, commitSelectionWithHeads, repoGraph, context, mergeNodes, nodePredicate, taskRunner, commandResult, cancelFlag);
		}

		long end = Clock.now();
		log.info("Log graph built in " + (end - start) + "ms");

		return result;
	}

	/**
	 * Reads entries from the highest selected index downward and makes a node only for a commit in
	 * allParents, meaning the selection or a parent of an accepted entry. allParents grows as the
	 * walk descends. Each node goes through the matcher, and after each entry a snapshot is
	 * offered to the task runner under the count of matched nodes.
	 */
	private static GraphResult buildLayers(@NotNull RepoKey repoKey, @NotNull CommitSelection commitSelection,
			@NotNull RepoGraph repoGraph, @NotNull MergeNodes mergeNodes, @NotNull GraphContext context,
			@Nullable NodePredicate predicate, @Nullable LimitPolicy limitPolicy, @NotNull TaskRunner3 taskRunner, @NotNull CommandResult commandResult, @NotNull CancelFlag cancelFlag)
        throws AuthException {

		Map<CommitId, GraphNode> nodesByCommit = new HashMap<>();
		NodeStore nodes = new NodeStore();

		HgNodeMatcher nodeMatcher;
		// With a predicate, nodesByCommit is not passed to createResult, so merge nodes are
		// skipped.
		boolean complete = predicate != null;
		if (complete) {
			HgNodeMerger merger = (node, refs, isComplete) -> withCurrentRefs(node, refs, isComplete);
			nodeMatcher = new HgFilteringNodeMatcher(merger, nodes, (node, allParents) -> predicate.doesMatch(node, repoGraph, allParents));
		} else {
			nodeMatcher = new PlainNodeMatcher(nodes);
		}

		// Single-element arrays let the lambdas update these values. minIndex keeps the lowest log
		// position seen and stays MAX_VALUE if nothing is read.
		int[] minIndex = {Integer.MAX_VALUE};
		Counter counter = new Counter(0);

		// first create a result from the still empty list of nodes
		taskRunner.execute(counter.getValue(),
				() -> createResult(repoKey, nodes.getNodes(), commitSelection.getCommitFilter(), complete ? null : nodesByCommit, false, complete, nodeMatcher.isComplete(), mergeNodes, minIndex[0], repoGraph, true));

		// This becomes false once the limit policy stops the walk, which also ends the outer loop.
		boolean[] isComplete = {true};

		// Example: starting at maxIndex 3200, the blocks are 3200..1701, 1700..201 and 200..-1299;
		// after that maxIndex is -1300 and the loop ends.
		int maxLogRange = 1500;
		CommitGraph commitGraph = context.getGraph();
		Set<CommitId> allParents = new HashSet<>(commitSelection.getCommitIds());
		Set<CommitId> allCommits = new HashSet<>();
		// maxIndex yields MIN_VALUE when no selected commit has an index, so the loop never runs
		// and the result is empty.
		for (int maxIndex = maxIndex(commitSelection.getCommitIds(), repoGraph); maxIndex >= 0 && isComplete[0];) {
			// query commits in blocks of 1500
			new LogCommand(repoGraph).logRange(maxIndex, maxIndex - maxLogRange + 1, entry -> {
				CommitId commitId = entry.getCommitId();
				// Each commit may appear only once across all blocks.
				Check.isTrue(allCommits.add(commitId));
				if (!allParents.contains(commitId)) {
					// ignore this entry if not initialized by a parent from other entry
					return true;
				}

				// nodeFor reuses a node already created for this id, so earlier references resolve
				// to the same object.
				GraphNode node = nodeFor(commitId, nodesByCommit);
				node.setEntry(entry);
				node.refresh();

				CommitId parent1 = entry.getFirstParent();
				CommitId parent2 = entry.getSecondParent();

				if (parent1 != null) {
					allParents.add(parent1);
				}
				if (parent2 != null) {
					allParents.add(parent2);
				}

				int index = entry.getPosition();
				minIndex[0] = Math.min(index, minIndex[0]);

				// Both arguments are the context graph, so every label found on the commit is
				// marked current.
				assignRefs(node, commitGraph, commitGraph);

				// Parent ids keep their order, first then second; a commit with no parents gets an
				// empty array.
				CommitId[] parents;
				if (parent1 != null) {
					if (parent2 != null) {
						parents = new CommitId[] {parent1, parent2};
					} else {
						parents = new CommitId[]{parent1};
					}
				} else {
					parents = new CommitId[0];
				}

				// The counter counts only the nodes the matcher accepted.
				if (nodeMatcher.matchNode(node, parents, cancelFlag)) {
					counter.increment();
				}

				boolean more = taskRunner.execute(counter.getValue(),
						() -> createResult(repoKey, nodes.getNodes(), commitSelection.getCommitFilter(), complete ? null : nodesByCommit, false, complete, nodeMatcher.isComplete(), mergeNodes, minIndex[0], repoGraph, true));

				// stop at the limit if the task runner has nothing more
				boolean proceed = limitPolicy == null || !limitPolicy.isLimitReached(commitId, index) || more;
				if (!proceed) {
					isComplete[0] = false;
				}
				// Returns false when the walk should stop, either for the limit or for
				// cancellation.
				return proceed && !cancelFlag.isCancelled();
			}, commandResult, cancelFlag);

			// Cancellation is turned into an exception after the block, so no partial result is
			// returned.
			if (cancelFlag.isCancelled()) {
				throw new AuthException();
			}

			maxIndex -= maxLogRange;
		}

		// nodeFor lets finish create nodes on demand for commits it still needs.
		nodeMatcher.finish(true, commitId -> nodeFor(commitId, nodesByCommit));

		// The final result is not deep-copied and carries the completeness flag set by the limit
		// check.
		return createResult(repoKey, nodes.getNodes(), commitSelection.getCommitFilter(), complete ? null : nodesByCommit, isComplete[0], complete, nodeMatcher.isComplete(), mergeNodes, minIndex[0], repoGraph, false);
	}

	/**
	 * Runs one log from startCommit over the range. An entry is kept when its id, or the commit of
	 * one of its refs, is in the wanted set, and each kept entry adds its parents to that set.
	 * Parent links are made only after the log ends, when nodesByCommit holds every kept node.
	 */
	private static GraphResult buildFrom(@NotNull RepoKey repoKey, @NotNull Range range, @NotNull CommitId startCommit, @NotNull CommitSelection commitSelection,
	                                     @NotNull RepoGraph repoGraph, @NotNull GraphContext context, @NotNull MergeNodes mergeNodes, @Nullable NodePredicate nodePredicate,
	                                     @NotNull TaskRunner3 taskRunner, CommandResult commandResult, CancelFlag cancelFlag) throws GitException2 {
		CommitGraph commitGraph = context.getGraph();
		// refGraph holds only the labels of logged refs that findRef locates in the context graph.
		CommitGraph refGraph = CommitGraph.create();

		Set<CommitId> commits = new HashSet<>(commitSelection.getCommitIds());
		Map<CommitId, GraphNode> nodesByCommit = new HashMap<>();
		List<GraphNode> nodes = new ArrayList<>();

		LogEntryHandler2 handler = (entry) -> {
			boolean hasKnownRef = false;
			// Any one ref pointing at a wanted commit is enough to keep the entry, even when its
			// own id is not wanted.
			for (RefEntry ref : Check.notNull(entry.getRefs())) {
				hasKnownRef |= commits.contains(ref.getCommitId());
			}

			CommitId commitId = entry.getCommitId();
			if (hasKnownRef || commits.contains(commitId)) {

				GraphNode node = GraphNode.create(commitId, true);
				node.setEntry(entry);
				node.refresh();

				nodes.add(node);
				for (RefEntry ref : Check.notNull(entry.getRefs())) {
					// The ref's commit id also maps to this node, so selection ids and parent ids
					// naming it resolve here.
					nodesByCommit.put(ref.getCommitId(), node);

					RefLabel label = findRef(ref, commitGraph);
					if (label != null) {
						refGraph.addRef(commitId, label);
					} else {
						log.debug("Mapped ref '" + ref + "' not found.");
					}
				}

				nodesByCommit.put(commitId, node);

				List<ParentRef> parents = entry.getParentRefs();
				for (ParentRef parent : parents) {
					// Adding the parents makes the walk follow the ancestry of the kept entries.
					commits.add(parent.getCommitId());
				}
			}
			return true;
		};

		LogCommand logCommand = new LogCommand(repoGraph);
		if (repoGraph.getFilterMode(range, startCommit) == FilterMode.FILE) {
			logCommand.logFileWithProgress(range, startCommit, handler, commandResult, cancelFlag);
		} else {
			logCommand.logFile(range, startCommit, handler, commandResult, cancelFlag);
		}

		// linkParent skips parents that have no node, so ancestors outside the log output stay
		// unlinked.
		nodes.forEach(node -> {
			assignRefs(node, commitGraph, refGraph);

			List<ParentRef> parents = node.getEntry().getParentRefs();
			for (ParentRef parentRef : parents) {
				linkParent(node, parentRef.getCommitId(), nodesByCommit);
			}
		});
		
		// keep only the nodes of the selected commits
		Map<CommitId, GraphNode> filterNodes = new HashMap<>();
		for (CommitId commitId : commitSelection.getCommitIds()) {
			GraphNode graphNode = nodesByCommit.get(commitId);
			if (graphNode == null) {
				// unselected commit
				continue;
			}
			filterNodes.put(commitId, graphNode);
		}

		// With a predicate, the linked nodes are matched again in log order. Parents are read from
		// the links rather than the entries, so unlinked parents drop out.
		if (nodePredicate != null) {
			HgNodeMerger merger = (node, refs, isComplete) -> withCurrentRefs(node, refs, isComplete);
			NodeStore store = new NodeStore();
			HgNodeMatcher nodeMatcher = new HgFilteringNodeMatcher(merger, store, (node, allParents) -> nodePredicate.doesMatch(node, repoGraph, allParents));

			// re-match nodes
			for (GraphNode node : nodes) {
				List<GraphNode> parents = node.getParents();
				CommitId[] parentIds = new CommitId[parents.size()];
				for (int i = 0; i < parents.size(); i++ ) {
					parentIds[i] = parents.get(i).getCommitId();
				}
				nodeMatcher.matchNode(node, parentIds, cancelFlag);

				// Each snapshot is offered under key 0 with minIndex 0.
				taskRunner.execute(0,
						() -> LogGraphBuilder.createResult(repoKey, store.getNodes(), commitSelection.getCommitFilter(), null, false, true, nodeMatcher.isComplete(), mergeNodes, 0, repoGraph, true));
			}

			nodeMatcher.finish(true, commitId -> nodeFor(commitId, nodesByCommit));

			return LogGraphBuilder.createResult(repoKey, store.getNodes(), commitSelection.getCommitFilter(), null, true, true, nodeMatcher.isComplete(), mergeNodes, 0, repoGraph, false);
        } else {
			// filterNodes is passed as the commit map, so merge nodes can attach only to selected
			// commits.
			return createResult(repoKey, nodes, commitSelection.getCommitFilter(), filterNodes, true, false, true, mergeNodes, 0, repoGraph, false);
		}
	}

	/**
	 * When resetNodes is set, every listed node and each of its direct parents is copied once
	 * through copyMap. Parent links are then rewired among the copies and the commit map is
	 * remapped, leaving the caller's nodes and map untouched. Merge nodes need a commit map, so an
	 * unfiltered call must pass one and a filtered call must pass null.
	 */
	private static GraphResult createResult(@NotNull RepoKey repoKey, @NotNull List<GraphNode> nodes, @NotNull Set<CommitId> filteredCommits,
	                                        @Nullable Map<CommitId, GraphNode> nodesByCommit, boolean isComplete, boolean hasFilter, boolean matchComplete,
	                                        @NotNull MergeNodes mergeNodes, int minIndex, RepoGraph repoGraph, boolean resetNodes) {

		if (resetNodes) {
			// deep-copy the nodes and their parents
			List<GraphNode> oldNodes;
			Map<GraphNode, GraphNode> copyMap = new HashMap<>();

			oldNodes = new ArrayList<>(nodes);
			nodes = new ArrayList<>();
			List<GraphNode> copyDeep = new ArrayList<>();
			for (GraphNode node : oldNodes) {
				GraphNode deepCopy = copyMap.get(node);
				if (deepCopy == null) {
					deepCopy = GraphNode.copy(node);
					copyMap.put(node, deepCopy);
					copyDeep.add(node);
				}
				nodes.add(deepCopy);
				// Parents get copies even when they are not listed, so copyParents below finds a
				// copy for each parent link of a listed node.
				for (GraphNode parent : node.getParents()) {
					GraphNode parentCopy = copyMap.get(parent);
					if (parentCopy == null) {
						copyMap.put(parent, GraphNode.copy(parent));
						copyDeep.add(parent);
					}
				}
			}

			// copyDeep holds the originals, and each one's copy is looked up in copyMap.
			for (GraphNode node : copyDeep) {
				GraphNode.copyParents(node, Check.notNull(copyMap.get(node)), copyMap);
			}

			// Every node in the map must already have a copy, or the notNull check fails.
			if (nodesByCommit != null) {
				Map<CommitId, GraphNode> copiedNodesByCommit = new HashMap<>(nodesByCommit);
				nodesByCommit  = new HashMap<>();
				for (CommitId commitId : copiedNodesByCommit.keySet()) {
					nodesByCommit.put(commitId, Check.notNull(copyMap.get(Check.notNull(copiedNodesByCommit.get(commitId)))));
				}
			}
		}
		if (!hasFilter) {
			mergeNodes.addMergeNodes(repoGraph, Check.notNull(nodesByCommit), nodes);
		} else {
			Check.isTrue(nodesByCommit == null);
		}

		NodeSorter.sort(nodes);

		return new GraphResult(repoKey, nodes, filteredCommits, minIndex, isComplete, hasFilter, matchComplete);
	}

	/**
	 * Copies the node with the given completeness flag. Its refs are replaced, and the checked
	 * flag is true only for labels on the node's own commit; labels whose flag already matches are
	 * reused as they are.
	 */
	private static GraphNode withCurrentRefs(GraphNode node, List<RefLabel> refs, boolean isComplete) {

		GraphNode copy = GraphNode.copy(node, isComplete);

		List<RefLabel> refsCopy = new ArrayList<>();
		for (RefLabel label : refs) {

			boolean isCurrent = Objects.equals(node.getCommitId(), label.getCommitId());
			if (label.isChecked() != isCurrent) {
				label = new RefLabel(label.getLabel(), label.getCommitId(), label.getType(), label.isHead(), label.isDefault(), isCurrent);
			}

			refsCopy.add(label);
		}
		copy.setRefs(refsCopy);
		return copy;
	}

	/**
	 * Returns the node mapped to the id, creating and storing one first if none exists.
	 */
	private static GraphNode nodeFor(CommitId commitId, Map<CommitId, GraphNode> nodesByCommit) {
		GraphNode node = nodesByCommit.get(commitId);
		if (node == null) {
			node = GraphNode.create(commitId, true);
			nodesByCommit.put(commitId, node);
		}
		return node;
	}

	@Nullable
	private static RefLabel findRef(@NotNull RefEntry refEntry, @NotNull CommitGraph repoGraph) {
		// A label matches when both its name and its type equal the ref entry's.
		for (RefLabel label : (Set<RefLabel>)repoGraph.getRefLabels(refEntry.getCommitId())) {
			if (Objects.equals(label.getName(), refEntry.getRefName().getName())) {
				if (label.getType() == refEntry.getType()) {
					return label;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the highest repository index among the commits. Commits whose lookup throws
	 * GitException2 are skipped, and MIN_VALUE comes back when none resolve.
	 */
	private static int maxIndex(@NotNull Set<CommitId> commitIds, @NotNull RepoGraph repoGraph) {
		int result = Integer.MIN_VALUE;

		for (CommitId commitId : commitIds) {
			int index;
			try {
				index = repoGraph.getIndex(commitId);
			} catch (GitException2 e) {
				continue;
			}

			Check.isTrue(index >= 0);
			result = Math.max(result, index);
		}

		return result;
	}

	/**
	 * Labels come from refGraph. A label counts as current when commitGraph has the same label on
	 * this commit, and its checked flag is rebuilt when that differs.
	 */
	private static void assignRefs(@NotNull GraphNode node, @NotNull CommitGraph commitGraph, @NotNull CommitGraph refGraph) {
		CommitId commitId = node.getCommitId();
		if (commitId == null) {
			return;
		}
		Set<RefLabel> allRefs = refGraph.getRefLabels(commitId);
		if (allRefs.size() <= 0) {
			node.setRefs(Collections.emptyList());
            return;
		}

		Set<RefLabel> refs = commitGraph.getRefLabels(commitId);

		List<RefLabel> result = new ArrayList<>();
		RefLabel resultHead = null;
		boolean hasHead = false;
		// order: head, bookmarks, branches, tags, closed branches
		for (RefLabel label : CollectionUtil.sorted(allRefs, new CompoundComparator<>(
				Comparator.comparingInt((RefLabel refLabel) -> refTypeIndex(refLabel.getType())),
					RefNameOrder.INSTANCE))) {
			// When several head labels exist, the last one in sorted order is kept.
			if (label.isHead()) {
				// head: put always at top
				resultHead = label;
				continue;
			}

			boolean isCurrent = refs.contains(label);
			// Head labels never reach this line, so hasHead stays false and any head found is
			// inserted at index 0 below.
			hasHead |= label.isHead();

			if (label.isChecked() != isCurrent) {
				label = new RefLabel(label.getLabel(), label.getCommitId(), label.getType(), label.isHead(), label.isDefault(), isCurrent);
			}

			result.add(label);
		}

		if (resultHead != null && !hasHead) {
			boolean isCurrent = refs.contains(resultHead);

			if (resultHead.isChecked() != isCurrent) {
				resultHead = new RefLabel(resultHead.getLabel(), resultHead.getCommitId(), resultHead.getType(), resultHead.isHead(), resultHead.isDefault(), isCurrent);
			}
			result.add(0, resultHead);
		}

		node.setRefs(result);
	}

	private static void linkParent(GraphNode node, CommitId parentRef, Map<CommitId, GraphNode> nodesByCommit) {
		if (parentRef != null) {
			GraphNode parent = nodesByCommit.get(parentRef);
			if (parent != null) {
				node.addParent(parent);
			}
		}
	}

	/**
	 * Any type not listed here throws CommitNetException.
	 */
	private static int refTypeIndex(@NotNull RefType refType) {
		switch (refType) {
			case head:
				return 0;
			case bookmark:
				return 1;
			case branch:
				return 2;
			case tag_local:
				return 3;
			case tag_global:
				return 4;
			case branch_closed:
				return 5;
			default:
				throw new CommitNetException();
		}
	}

}
