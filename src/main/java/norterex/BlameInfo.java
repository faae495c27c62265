package norterex;

/** What a blame result was computed from; equal ids mean the same result. */
public final class BlameInfo {
    private final long revisionId;

    public BlameInfo(long revisionId) {
        this.revisionId = revisionId;
    }

    public long getRevisionId() {
        return revisionId;
    }
}
