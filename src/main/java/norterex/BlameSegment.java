package norterex;

import org.jetbrains.annotations.NotNull;

/** A commit that last changed some lines of a blamed file. */
public final class BlameSegment {
    @NotNull
    private final String commitId;
    @NotNull
    private final String author;
    private final long time;
    @NotNull
    private final String summary;

    public BlameSegment(@NotNull String commitId, @NotNull String author, long time, @NotNull String summary) {
        this.commitId = commitId;
        this.author = author;
        this.time = time;
        this.summary = summary;
    }

    @NotNull
    public String getCommitId() {
        return commitId;
    }

    @NotNull
    public String getAuthor() {
        return author;
    }

    /** The author time, in seconds since the epoch. */
    public long getTime() {
        return time;
    }

    @NotNull
    public String getSummary() {
        return summary;
    }
}
