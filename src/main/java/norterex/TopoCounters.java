/*
 * Mutable counters for a topological walk, all starting at zero.
 */
package norterex;

public class TopoCounters {
    int topoIndex;
    int generation;
    long timestamp;
    int processedCount;
    int pendingCount;
}
