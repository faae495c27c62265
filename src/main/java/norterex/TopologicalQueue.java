/*
 * Reorders commits so that the wrapped callback sees them by generation; they must reach process
 * in strictly decreasing index order. Roots and every parent found so far wait in chronoQueue,
 * higher generation first. A commit is handed on at once only when it heads chronoQueue and has a
 * larger index than every held-back commit. Otherwise it is held back in topoQueue. Whenever the
 * head of chronoQueue is found among the held-back commits, the held-back commits whose parents
 * lead to it go out first, then the head, and this repeats while the new head is also held back.
 * Subclasses supply generations through computeGeneration.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TopologicalQueue implements CommitProcessor {
    /**
     * Gates the costly list scans in process and assertQueuesConsistent; the plain Check calls run
     * either way.
     */
    private static final boolean assertionsEnabled = Settings.getBoolean("core.topo.assertions", ConfigDefault.isDebugBuild());
    /**
     * Negated so that a higher generation comes first: generations 5 and 3 compare to 1, negated
     * to -1, so 5 is ahead. Equal generations fall back to the commit hashes, also reversed, which
     * gives a fixed order.
     */
    private static final Comparator depthComparator = (Comparator<QueueEntry>) (q1, q2) -> {
        int result = Integer.compare(q1.generation, q2.generation);
        if (result == 0) {
            result = ComparisonUtil.compare((Comparable) q1.commit.getCommitId().getHash(), (Comparable) q2.commit.getCommitId().getHash());
        }

        return -result;
    };
    /**
     * Larger index first, so topoQueue lists index 9 before index 4.
     */
    private static final Comparator chronoComparator = (Comparator<QueueEntry>) (q1, q2) -> {
        int result = Long.compare(q1.topoIndex, q2.topoIndex);
        return -result;
    };
    private static final Logger LOG = LoggerFactory.getLogger("norterex.topocommit");
    /**
     * One QueueEntry per commit id, so list contains and remove match the same object each time.
     */
    private final Map entriesByCommit;
    /**
     * Root entries, read only to build the error message when chronoQueue is empty.
     */
    private final Collection roots;
    /**
     * Every known commit not yet handed to the callback, sorted by depthComparator.
     */
    private final ArrayList chronoQueue;
    /**
     * Commits that have gone through process but are held back, a subset of chronoQueue sorted by
     * chronoComparator.
     */
    private final ArrayList topoQueue;
    /**
     * Ids passed to process, used to reject duplicates and to tell when the head of chronoQueue is
     * held back.
     */
    private final Set processed;
    /**
     * Ids ever put into chronoQueue, so each commit is queued at most once.
     */
    private final Set known;
    private final CommitProcessor callback;
    /**
     * Single slot that carries an exception out of the forEachParent lambda.
     */
    private final GitException2[] errorHolder;
    /**
     * Last index seen by process, starting at Long.MAX_VALUE so the first commit passes.
     */
    private long lastTopoIndex;
    /**
     * Counts reach tests made by collectReachable.
     */
    private int comparisons;

    protected TopologicalQueue(@NotNull Collection roots, @NotNull CommitProcessor callback) {
        this.entriesByCommit = new HashMap();
        this.roots = new ArrayList();
        this.chronoQueue = new ArrayList();
        this.topoQueue = new ArrayList();
        this.processed = new HashSet();
        this.known = new HashSet();
        this.errorHolder = new GitException2[1];
        this.lastTopoIndex = Long.MAX_VALUE;
        if (LOG.isEnabled()) {
            LOG.log("Initializing topo queue");
        }

        this.callback = callback;
        // A root listed twice fails the known check and throws with its id and the whole roots
        // collection.
        for (Commit2 root : (Collection<Commit2>) roots) {
            QueueEntry entry = this.getEntry(root);
            this.roots.add(entry);
            CommitId id = root.getCommitId();
            if (!this.known.add(id)) {
                throw new CommitNetException(id + ": " + roots);
            }

            if (LOG.isEnabled()) {
                LOG.log("  root " + id);
            }

            CollectionUtil.insertSorted(this.chronoQueue, entry, depthComparator, false);
        }

    }

    /**
     * Called once per commit through getEntry; the value is cached with the entry and never
     * recomputed.
     */
    protected abstract int computeGeneration(Commit2 commit2);

    @Override
    public boolean process(@NotNull Commit2 commit2, @NotNull CommitNetView net) {
        QueueEntry entry = this.getEntry(commit2);
        if (LOG.isEnabled()) {
            LOG.log("  processing " + entry.commitId);
        }

        // With nothing queued, no commit can be expected, so the call fails with the root hashes,
        // one per line.
        if (this.chronoQueue.isEmpty()) {
            StringBuilder sb = new StringBuilder();

            for (QueueEntry q : (Collection<QueueEntry>) this.roots) {
                sb.append(q.commitId.getHash()).append("\n");
            }

            throw new CommitNetException(sb.toString());
        } else if (!this.known.contains(entry.commitId)) {
            throw new CommitNetException("prepared commit " + entry.commitId + " missing");
        } else {
            Check.check(this.processed.add(entry.commitId), "processed");
            Check.check(entry.topoIndex >= 0L, "topoIndex");
            Check.check(!assertionsEnabled || this.chronoQueue.contains(entry), "chronoQueueContains1");
            long topoIndex = entry.topoIndex;
            // Indexes must fall strictly, e.g. 9 then 4; a repeat or a rise fails the check.
            Check.check(this.lastTopoIndex > topoIndex, "lastTopoIndex");
            this.lastTopoIndex = topoIndex;
            boolean result = true;
            boolean isTop;
            // For example, with the entry heading chronoQueue at index 7 and topoQueue headed by
            // index 9, the entry is held back because 7 <= 9; with an empty topoQueue it would go
            // to the callback at once.
            if (entry != this.chronoQueue.get(0) || !this.topoQueue.isEmpty() && topoIndex <= ((QueueEntry) this.topoQueue.get(0)).topoIndex) {
                isTop = false;
            } else {
                this.chronoQueue.remove(entry);
                this.topoQueue.remove(entry);
                isTop = true;
                result = this.processEntry(entry, net);
            }

            this.errorHolder[0] = null;
            // Runs for both cases so that every parent becomes known and enters chronoQueue in
            // generation order; a parent missing from the view records an error and stops the
            // walk.
            net.forEachParent(entry.commit, (parentId) -> {
                Commit2 parent = net.getCommit(parentId);
                if (parent == null) {
                    this.errorHolder[0] = new GitException2("Missing commit '" + parentId + "'");
                    return false;
                } else {
                    QueueEntry parentEntry;
                    try {
                        // lets the checked exception be caught although getEntry does not declare it
                        if (false) {
                            throw (GitException2) null;
                        }
                        parentEntry = this.getEntry(Check.notNull(parent));
                    } catch (GitException2 ex) {
                        this.errorHolder[0] = ex;
                        return false;
                    }

                    if (LOG.isEnabled()) {
                        LOG.log("    parent " + parentEntry.commitId);
                    }

                    if (this.known.add(parentEntry.commitId)) {
                        Check.check(!assertionsEnabled || !this.chronoQueue.contains(parentEntry), "chronoQueueContains2");
                        CollectionUtil.insertSorted(this.chronoQueue, parentEntry, depthComparator, false);
                    }

                    return true;
                }
            });
            GitException2 error = this.errorHolder[0];
            if (error != null) {
                // Rethrows the GitException2 unchanged even though process does not declare it.
                throw sneakyThrow(error);
            }

            if (!isTop) {
                Check.check(!assertionsEnabled || this.chronoQueue.contains(entry), "chronoQueueContains3");
                Check.check(!assertionsEnabled || !this.topoQueue.contains(entry), "topoQueueContains1");
                // The held-back entry stays in chronoQueue as well, which assertQueuesConsistent
                // relies on.
                CollectionUtil.insertSorted(this.topoQueue, entry, chronoComparator, false);

                // Drains while the head of chronoQueue is a held-back commit and the callback
                // keeps returning true.
                for (QueueEntry chronoTop = (QueueEntry) this.chronoQueue.get(0); result && this.processed.contains(chronoTop.commitId); chronoTop = (QueueEntry) this.chronoQueue.get(0)) {
                    Check.check(this.topoQueue.contains(chronoTop), "topoQueueContains2");
                    // Held-back commits that are children of the head, directly or through other
                    // such commits, go out before it so that children precede parents.
                    List overtakers = this.collectReachable(chronoTop, net);
                    if (overtakers != null) {
                        for (QueueEntry overtaker : (List<QueueEntry>) overtakers) {
                            this.processEntry(overtaker, net);
                        }

                        this.chronoQueue.removeAll(overtakers);
                        this.topoQueue.removeAll(overtakers);
                    }

                    this.chronoQueue.remove(chronoTop);
                    this.topoQueue.remove(chronoTop);
                    result = this.processEntry(chronoTop, net);
                    // Stops before the loop update reads get(0), which would throw on an empty
                    // list.
                    if (this.chronoQueue.isEmpty()) {
                        break;
                    }
                }
            }

            this.assertQueuesConsistent();
            return result;
        }
    }

    /**
     * The index becomes topoIndex and the generation is computed only when the commit is first
     * seen, so later calls reuse both values.
     */
    private QueueEntry getEntry(Commit2 commit2) {
        QueueEntry entry = (QueueEntry) this.entriesByCommit.get(commit2.getCommitId());
        if (entry == null) {
            entry = new QueueEntry(commit2, commit2.getIndex(), this.computeGeneration(commit2));
            this.entriesByCommit.put(commit2.getCommitId(), entry);
        }

        return entry;
    }

    private boolean processEntry(QueueEntry entry, @NotNull CommitNetView net) {
        Check.check(entry.topoIndex >= 0L);
        return this.callback.process(entry.commit, net);
    }

    /**
     * Checks that chronoQueue has no repeated id and that each topoQueue entry is also in
     * chronoQueue; a duplicate inside topoQueue fails too, because its id was already removed.
     */
    private void assertQueuesConsistent() {
        if (assertionsEnabled) {
            Set actual = new HashSet();

            for (QueueEntry entry : (ArrayList<QueueEntry>) this.chronoQueue) {
                Check.check(actual.add(entry.commitId));
            }

            for (QueueEntry entry : (ArrayList<QueueEntry>) this.topoQueue) {
                Check.check(actual.remove(entry.commitId));
            }

        }
    }

    @Nullable
    private List collectReachable(@NotNull QueueEntry head, @NotNull CommitNetView net) {
        Set children = new HashSet();
        children.add(head.commitId);
        List reachable = null;

        for (int i = this.topoQueue.indexOf(head) - 1; i >= 0; --i) {
            ++this.comparisons;
            QueueEntry other = (QueueEntry) this.topoQueue.get(i);
            if (reachesAny(other, children, net)) {
                children.add(other.commitId);
                if (reachable == null) {
                    reachable = new ArrayList();
                }

                int k;
                for (k = 0; k < reachable.size(); ++k) {
                    QueueEntry q2 = (QueueEntry) reachable.get(k);
                    // Places the new entry before the first collected one whose generation is not
                    // higher or which is its direct parent, so for generations 6, 4 the entry with
                    // generation 5 lands between them.
                    if (other.generation >= q2.generation || reachesAny(other, Collections.singleton(q2.commitId), net)) {
                        break;
                    }

                    ++this.comparisons;
                }

                reachable.add(k, other);
            }
        }

        return reachable;
    }

    /**
     * Looks at direct parents only, not further ancestors, and visits all of them without stopping
     * early.
     */
    private static boolean reachesAny(@NotNull QueueEntry entry, @NotNull Set targets, @NotNull CommitNetView net) {
        BoolFlag found = new BoolFlag(false);
        net.forEachParent(entry.commit, (parentId) -> {
            if (targets.contains(parentId)) {
                found.set(true);
            }

            return true;
        });
        return found.get();
    }

    // throws a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure turns the cast into a no-op, so any Throwable escapes; the return type
        // lets callers write throw.
        throw (T) thrown;
    }
}
