/*
 * Per-commit record for TopologicalQueue: the id, the commit, its index widened to a long, and its
 * generation, all fixed at construction.
 */
package norterex;

class QueueEntry {
    final CommitId commitId;
    final Commit2 commit;
    final long topoIndex;
    final int generation;

    protected QueueEntry(Commit2 commit2, int topoIndex, int generation) {
        this.commitId = commit2.getCommitId();
        this.commit = commit2;
        this.topoIndex = topoIndex;
        this.generation = generation;
    }
}
