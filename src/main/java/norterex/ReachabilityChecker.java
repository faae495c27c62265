/*
 * Answers ancestry questions over a commit graph by walking a CommitNetView from chosen start
 * commits and following parent links. Callers fill the first, second and third commit sets through
 * addFirst, addSecond and addThird, then call collectResults to sort each walked commit by which
 * sets reach it. The static helpers instead build a checker for a single pair of commits. Within
 * one walk the callbacks share per-commit NodeFlags kept in a map, so flags set on a parent are
 * still present when that parent is visited later. findReachable works on its own, recording
 * parent-to-child links in a CommitGraph and replaying the walked commits in reverse visit order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReachabilityChecker {
	private final CommitNetView graph;

	private final Set firstNodes;

	private final Set secondNodes;

	private final Set thirdNodes;

	/**
	 * True when the walk from `from`, following every parent, reaches `to`; this includes `from`
	 * equal to `to`.
	 */
	public static boolean connects(@NotNull CommitId from, @NotNull CommitId to, @NotNull CommitNetView graph) {
		if (from == null) {
			reportNull(0);
		}

		if (to == null) {
			reportNull(1);
		}

		if (graph == null) {
			reportNull(2);
		}

		ReachabilityChecker rc = new ReachabilityChecker(graph);
		rc.addFirst(from);
		rc.addSecond(to);
		return rc.reachesBothSides(false);
	}

	public static Set findReachable(@NotNull Set sources, @NotNull Set targets, @NotNull CommitNetView graph) {
		if (sources == null) {
			reportNull(3);
		}

		if (targets == null) {
			reportNull(4);
		}

		if (graph == null) {
			reportNull(5);
		}

		// Oldest time among the sources found in the graph; if none are found it stays
		// Long.MAX_VALUE, so the walk callback returns false at the first commit it sees.
		long startTime = Long.MAX_VALUE;

		for (CommitId commitId : (Set<CommitId>) sources) {
			Commit2 start = graph.getCommit(commitId);
			if (start != null) {
				startTime = Math.min(startTime, start.getTime());
			}
		}

		CommitGraph cg = CommitGraph.create();
		long finalStartTime = startTime;
		List commits = new ArrayList();

		// walk back from the targets as long as commits are not older than the oldest source
		graph.forEachCommit(targets, (commit, context) -> {
			CommitId id = commit.getId();
			commits.add(id);
			graph.forEachParent(commit, (parent) -> {
				cg.link(parent, id);
				return true;
			});
			return commit.getTime() >= finalStartTime;
		});

		// queue holds commits known to be reachable from the sources; each queued commit adds the
		// commits linked from it, and queued targets go into the result. Sources that the walk
		// never met add nothing.
		Set queue = new HashSet(sources);
		Set final_ = new HashSet();

		for (CommitId id : (List<CommitId>) CollectionUtil.reverse(commits)) {
			if (!queue.contains(id)) {
				continue;
			}

			if (targets.contains(id)) {
				final_.add(id);
			}

			queue.addAll(cg.getLinked(id));
		}

		return final_;
	}

	/**
	 * Fills firstNodes with commits reached only from `from` and secondNodes with commits reached
	 * only from `to`; commits reached from both are left out, and no third list is kept.
	 */
	public static void collectPaths(@NotNull CommitId from, @NotNull CommitId to, @NotNull List firstNodes, @NotNull List secondNodes, @NotNull CommitNetView graph) {
		if (from == null) {
			reportNull(6);
		}

		if (to == null) {
			reportNull(7);
		}

		if (firstNodes == null) {
			reportNull(8);
		}

		if (secondNodes == null) {
			reportNull(9);
		}

		if (graph == null) {
			reportNull(10);
		}

		ReachabilityChecker rc = new ReachabilityChecker(graph);
		rc.addFirst(from);
		rc.addSecond(to);
		rc.collectResults(firstNodes, secondNodes, (List)null, false);
	}

	public ReachabilityChecker(@NotNull CommitNetView graph) {
		if (graph == null) {
			reportNull(11);
		}

		this.firstNodes = new HashSet();
		this.secondNodes = new HashSet();
		this.thirdNodes = new HashSet();
		this.graph = graph;
	}

	/**
	 * Registers a start commit for the walk; a commit added twice is kept once. addSecond and
	 * addThird do the same for their own sets.
	 */
	public void addFirst(@NotNull CommitId commit) {
		if (commit == null) {
			reportNull(12);
		}

		if (this.firstNodes.contains(commit)) {
			return;
		}

		this.firstNodes.add(commit);
	}

	public void addSecond(@NotNull CommitId commit) {
		if (commit == null) {
			reportNull(13);
		}

		if (this.secondNodes.contains(commit)) {
			return;
		}

		this.secondNodes.add(commit);
	}

	public void addThird(@NotNull CommitId commit) {
		if (commit == null) {
			reportNull(14);
		}

		if (this.thirdNodes.contains(commit)) {
			return;
		}

		this.thirdNodes.add(commit);
	}

	/**
	 * Follows all parents and discards the collision set.
	 */
	public void collectResults(@Nullable List firstNodes, @Nullable List secondNodes, @Nullable List thirdNodes) {
		this.collectResults(firstNodes, secondNodes, thirdNodes, false);
	}

	public void collectResults(@Nullable List firstNodes, @Nullable List secondNodes, @Nullable List thirdNodes, boolean stopAtBranches) {
		this.collectResults(firstNodes, secondNodes, thirdNodes, stopAtBranches, new HashSet());
	}

	/**
	 * Each walked commit goes to at most one list: none if both first and second reach it,
	 * thirdNodes if first and third reach it, firstNodes if first reaches it without third, and
	 * secondNodes if only second reaches it. Commits reached only from third are dropped, and null
	 * lists are skipped.
	 */
	public void collectResults(@Nullable List firstNodes, @Nullable List secondNodes, @Nullable List thirdNodes, boolean stopAtBranches, Set collision) {
		// q holds commits still pending; parents reached from both first and second are sent to
		// collision instead, so the walk ends once every open branch has met the other side.
		Set q = new HashSet(CollectionUtil.union(new Collection[]{this.secondNodes, this.firstNodes}));
		List commits = new ArrayList();
		Map nodeFlags = new HashMap();
		// propagate the first/second/third flags from each commit to its parents
		this.graph.forEachCommit(CollectionUtil.union(new Collection[]{this.secondNodes, this.thirdNodes, this.firstNodes}), (commit, context) -> {
			CommitId id = commit.getId();
			NodeFlags nf = getFlags(id, nodeFlags);
			q.remove(id);
			nf.inFirst |= this.firstNodes.contains(id);
			nf.inSecond |= this.secondNodes.contains(id);
			nf.inThird |= this.thirdNodes.contains(id);
			commits.add(id);
			// Flags are or-ed into the parent's shared entry, so a parent reached from several
			// children gathers all their sides.
			context.forEachParent(commit, (parent) -> {
				NodeFlags pf = getFlags(parent, nodeFlags);
				pf.inFirst |= nf.inFirst;
				pf.inSecond |= nf.inSecond;
				pf.inThird |= nf.inThird;
				if (pf.inSecond && pf.inFirst) {
					collision.add(parent);
				} else {
					q.add(parent);
				}

				// The value passed back to forEachParent is false only when stopAtBranches is set.
				return !stopAtBranches;
			});
			return q.size() > 0;
		});

		for (CommitId commit : (List<CommitId>) commits) {
			NodeFlags nf = getFlags(commit, nodeFlags);
			if (nf.inSecond && nf.inFirst) {
				continue;
			}

			if (nf.inFirst) {
				if (!nf.inThird && firstNodes != null) {
					firstNodes.add(commit);
				}

				if (nf.inThird && thirdNodes != null) {
					thirdNodes.add(commit);
				}
				continue;
			}

			if (nf.inSecond) {
				if (secondNodes != null) {
					secondNodes.add(commit);
				}
			}
		}

		commits.size();
	}

	private boolean reachesBothSides(boolean stopAtMeetingPoints) {
		// Each visited commit is removed from the target set, so the walk can end once no target
		// is left.
		Set set = CollectionUtil.union(new Collection[]{this.secondNodes, this.thirdNodes});
		boolean[] found = new boolean[]{false};
		// Only commits in q pass their parents on, so a commit the walker visits without reaching
		// it from the first set does not count.
		Set q = new HashSet(this.firstNodes);
		this.graph.forEachCommit(this.firstNodes, (commit, context) -> {
			CommitId id = commit.getId();
			if (q.contains(id)) {
				context.forEachParent(commit, (parent) -> {
					q.add(parent);
					return !stopAtMeetingPoints;
				});
			}

			// found is overwritten on each visit, but the walk stops as soon as it becomes true,
			// so its last value is the answer.
			found[0] = q.contains(id) && set.contains(id);
			set.remove(id);
			return !found[0] && set.size() > 0;
		});
		return found[0];
	}

	@NotNull
	private static NodeFlags getFlags(CommitId commit, Map nodeFlags) {
		NodeFlags flags = (NodeFlags)nodeFlags.get(commit);
		if (flags == null) {
			flags = new NodeFlags();
			nodeFlags.put(commit, flags);
		}

		NodeFlags result = flags;
		if (result == null) {
			reportNull(15);
		}

		return result;
	}

	private static void reportNull(int n) {
		String str;
		switch(n) {
		case 15:
			str = "@NotNull method must not return null";
			break;
		default:
			str = "Argument %s for @NotNull parameter must not be null";
		}

		int n2;
		switch(n) {
		case 15:
			n2 = 0;
			break;
		default:
			n2 = 1;
		}

		// The message for code 15 has no placeholder, so its argument array is empty.
		Object[] args = new Object[n2];
		switch(n) {
		case 1:
		case 4:
		case 7:
			args[0] = "1";
			break;
		case 2:
		case 5:
		case 8:
			args[0] = "2";
			break;
		case 9:
			args[0] = "3";
			break;
		case 10:
			args[0] = "4";
			break;
		case 15:
			break;
		default:
			args[0] = "0";
		}

		String msg = String.format(str, args);
		RuntimeException exception;
		switch(n) {
		case 15:
			exception = new IllegalStateException(msg);
			break;
		default:
			exception = new IllegalArgumentException(msg);
		}

		throw exception;
	}
}
