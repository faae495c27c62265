/*
 * Handles commits arriving in strictly decreasing index order, filling CommitNet's node array. It
 * also tracks in pendingMin the lowest parent index whose slot does not yet hold that parent.
 * Commits with a negative index are recorded in CommitNet's missing ids instead.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TopoNetProcessor implements NetProcessor {
    final CommitNet net;
    final BoolFlag stopFlag;
    final Counter topoCounter;
    final Counter pendingMin;

    /**
     * Starts at Long.MAX_VALUE so the first index always passes the descending check.
     */
    private long lastTopoIndex;

    TopoNetProcessor(CommitNet net, Counter topoCounter, Counter pendingMin, BoolFlag stopFlag) {
        this.net = net;
        this.topoCounter = topoCounter;
        this.pendingMin = pendingMin;
        this.stopFlag = stopFlag;
        this.lastTopoIndex = Long.MAX_VALUE;
    }

    @Override
    public boolean process(@NotNull Commit2 nextRef, @NotNull ParentVisitor defaultVisitor) {
        // Counts every call, including commits with a negative index.
        net.counters.topoIndex++;
        int topoIndex = nextRef.getIndex();
        if (topoIndex >= 0) {
            Check.check(topoIndex < lastTopoIndex, "topoIndex < lastTopoIndex");
            lastTopoIndex = topoIndex;
            topoCounter.increment();
            // Only a commit that is not already in its slot is stored and has its parents scanned,
            // so a repeated commit skips the scan.
            if (net.nodes.getNode(topoIndex) != nextRef) {
                net.nodes.setNode(topoIndex, nextRef);
                Counter counter = this.pendingMin;
                defaultVisitor.visitParents(nextRef, (parent, topoOrder, fromIndex) -> {
                    int parentIndex = parent.getIndex();
                    if (parentIndex >= 0) {
                        if (net.nodes.getNode(parentIndex) != parent) {
                            // For example, with pendingMin at 6, a parent at index 4 whose slot is
                            // still empty lowers it to 4, while a parent at 8 leaves it at 6.
                            counter.set(Math.min(parentIndex, counter.get()));
                        }
                    }
                    return true;
                });
            }
            // At index 9 with pendingMin 4 this returns true; at index 4 it returns false unless
            // stopFlag is set.
            return topoIndex > pendingMin.get() || stopFlag.get();
        } else {
            // A negative index marks a commit with no slot; only its id is kept and it does not
            // take part in the order check.
            net.missingIds.add(nextRef.getCommitId());
            return true;
        }
    }
}
