/*
 * Runs a history query for a path range, can widen it across subtree ranges, and hands the
 * collected log entries to a handler. Each pass walks history inside a repository query and
 * records every log entry, an undirected graph of parent links and a result triple. When subtree
 * logging finds ranges not yet scanned, they are queued, that pass's entries are dropped and the
 * next queued range is run. The first pass that queues nothing new delivers its entries and
 * reports whether its commits split into disconnected parts.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class LogRunner {
    private static final Logger log = LoggerFactory.getLogger("norterex.log.core");

    private final RepoQuery queryRunner;

    @NotNull private final RepoOptions options;

    public LogRunner(RepoQuery queryRunner, @NotNull RepoOptions options) {
        this.queryRunner = queryRunner;
        this.options = options;
    }

    public LogResult runLog(@NotNull final Set commitIds, @NotNull Range range, boolean includeRenamed,
            final boolean omitAdditions, final int depth, final LogMode mode, boolean subtreeLog,
            final ConfigFiles config, final LogEntryHandler handler, final ProgressMonitor2 monitor)
            throws AuthException {

        // scanned holds every range ever queued, starting with the first one, so no subtree range
        // is queued twice.
        final Set scanned = new HashSet();
        List<Range> todo = new LinkedList<>();
        todo.add(range);
        scanned.add(range);
        final Set<ResolvedSide> sides = new HashSet<>();
        // iterated records whether any further pass was queued; printed keeps the "iterating up"
        // message to one line and turns on per-pass debug logging.
        boolean iterated = false, printed = false;
        for (;;) {//repeat within a subtree
            final Range actualRange = todo.remove(0);
            if (printed) {
                log.debug("Running subtree log for " + actualRange);
            }

            final ResultCollector collector = new ResultCollector();

            final CommitGraph graph = CommitGraph.create();
            final Set<CommitId> allCommits = new HashSet<>();

            // sides is created outside the loop, so it keeps growing: a later pass walks the
            // commits paired with every range tried so far, not only the current one.
            commitIds.forEach(c -> sides.add(new ResolvedSide((CommitId)c, actualRange)));

            final List<LogEntry> logEntries = new ArrayList<>();

            queryRunner.runQuery(context -> {
                try {
                    // Each entry is kept, and every parent link is added in both directions, so
                    // the graph is undirected for the reachability check.
                    final LogCollector coreCollector = new LogCollector(logEntry -> {
                        CommitId id = logEntry.getId();
                        allCommits.add(id);
                        for (CommitId par : logEntry.getParents()) {
                                graph.addEdge(id, par);
                            graph.addEdge(par, id);
                        }
                        logEntries.add(logEntry);
                        return true;
                    }, sides, options);

                    // In DEFERRED mode the walker writes into a DeferredSink, which is drained
                    // into the collector only after the walk returns; in other modes entries go
                    // straight to the collector.
                    if (mode == LogMode.DEFERRED) {
                        DeferredSink deferred = new DeferredSink();
                        HistoryWalker hw = new HistoryWalker(mode, deferred, includeRenamed, omitAdditions, depth,
                                subtreeLog);
                        collector.add(hw.walkHistory(config, context, sides, deferred, monitor));
                        deferred.drainTo(coreCollector);
                    } else {
                        HistoryWalker hw = new HistoryWalker(mode, coreCollector, includeRenamed, omitAdditions, depth,
                                subtreeLog);
                        collector.add(hw.walkHistory(config, context, sides, coreCollector, monitor));
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // IO and argument failures leave the query wrapped as GitException2.
                    throw new GitException2(e);
                }
            });

            final TreeEntry result = (TreeEntry) collector.get();
            // The triple carries two counts in first and second and the found subtree ranges in
            // third; third must not be null, because removeAll below runs on every return.
            Set<Range> subtreeRanges = (Set<Range>) result.third;

            boolean isIterating = false;
            if (subtreeLog && subtreeRanges.size() >= 1) {
                // Ranges are queued in PathOrder, so the order of later passes does not depend on
                // set iteration order.
                for (Range pathRange : (List<Range>) CollectionUtil.sorted(subtreeRanges, PathOrder.ORDER))
                    if (scanned.add(pathRange)) {
                        todo.add(pathRange);
                        isIterating = true;
                    }

                if (isIterating) {
                    iterated = true;
                    if (!printed) {
                        log.debug("Ran subtree log for " + actualRange + ", iterating up now");
                        printed = true;
                    }

                    continue;
                }
            }

            // Only the final pass's entries ever reach the handler.
            for (LogEntry logEntry : logEntries)
                handler.handleLogEntry(logEntry);

            boolean unreachable = hasUnreachable(allCommits, graph);

            // With subtree logging on this leaves the set empty, since every found range is
            // already scanned; with it off, the result keeps every found range except the starting
            // one.
            subtreeRanges.removeAll(scanned);

            return new LogResult(unreachable, subtreeRanges, (Integer) result.first, (Integer) result.second,
                    iterated);
        }
    }

    /**
     * Check if some commit is not reachable from some other commit by
     * traversing the graph.
     */
    private static boolean hasUnreachable(Set<CommitId> commits, CommitGraph graph) {
        // An empty set counts as connected.
        if (commits.isEmpty())
            return false;
        final Set<CommitId> reachable = new HashSet<>();
        final LinkedList<CommitId> nodes = new LinkedList<>();
        // The search starts from an arbitrary commit and follows edges both ways, so a commit is
        // reached whenever any chain of parent links joins the two.
        nodes.add(commits.iterator().next());
        while (!nodes.isEmpty()) {
            CommitId commit = nodes.removeFirst();
            // Commits already visited are skipped; without this the two-way edges would loop
            // forever.
            if (!reachable.add(commit))
                continue;
            nodes.addAll(graph.neighbors(commit));
        }
        // For example, with commits {A, B, C} where A has parent B and C has no link to either,
        // the search from A reaches A and B only, so this returns true.
        return !reachable.containsAll(commits);
    }
}
