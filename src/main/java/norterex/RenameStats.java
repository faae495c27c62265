package norterex;

/** How long the two passes of working-tree rename detection took, and how many untracked and missing files took part. */
public final class RenameStats {
    private final long addedRemovedDuration;
    private final long untrackedMissingDuration;
    private final int untrackedCount;
    private final int missingCount;

    /** Durations in milliseconds: the pass over added/removed files, then the one over untracked/missing files. */
    public RenameStats(long addedRemovedDuration, long untrackedMissingDuration, int untrackedCount, int missingCount) {
        this.addedRemovedDuration = addedRemovedDuration;
        this.untrackedMissingDuration = untrackedMissingDuration;
        this.untrackedCount = untrackedCount;
        this.missingCount = missingCount;
    }

    public long getAddedRemovedDuration() {
        return addedRemovedDuration;
    }

    public long getUntrackedMissingDuration() {
        return untrackedMissingDuration;
    }

    public int getUntrackedCount() {
        return untrackedCount;
    }

    public int getMissingCount() {
        return missingCount;
    }
}
