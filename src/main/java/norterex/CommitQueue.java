/*
 * Wraps each added commit in an entry stamped with a running sequence number and keeps the entries
 * in a priority queue, so poll hands commits back by that ordering and returns null once the queue
 * is empty.
 */
package norterex;

import java.util.PriorityQueue;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The commits a file log still has to visit: newest commit time first, then in the order they were added. */
final class CommitQueue {
    private final PriorityQueue<Entry> queue = new PriorityQueue<>();
    /**
     * Sequence number for the next add; it only grows, so a later add always gets a larger order.
     */
    private long added;

    CommitQueue(@NotNull QueryContext context) {
    }

    void add(@NotNull RevCommit commit) {
        queue.add(new Entry(commit, added++));
    }

    @Nullable
    RevCommit poll() {
        Entry entry = queue.poll();
        return entry != null ? entry.commit : null;
    }

    private static final class Entry implements Comparable<Entry> {
        final RevCommit commit;
        final long order;

        Entry(RevCommit commit, long order) {
            this.commit = commit;
            this.order = order;
        }

        @Override
        public int compareTo(Entry other) {
            // Comparing other's time to this one reverses the natural order: for times 200 and
            // 100, the entry with 200 compares as -1 and so polls first.
            int byTime = Integer.compare(other.commit.getCommitTime(), commit.getCommitTime());
            return byTime != 0 ? byTime : Long.compare(order, other.order);
        }
    }
}
