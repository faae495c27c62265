package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A line of a blamed file (1-based number), with the commit that last changed it; none when it is not committed yet. */
public final class Line {
    private final int number;
    @NotNull
    private final String text;
    @Nullable
    private final BlameSegment revision;
    private final boolean uncommitted;

    public Line(int number, @NotNull String text, @Nullable BlameSegment revision, boolean uncommitted) {
        this.number = number;
        this.text = text;
        this.revision = revision;
        this.uncommitted = uncommitted;
    }

    public int getNumber() {
        return number;
    }

    @NotNull
    public String getText() {
        return text;
    }

    @Nullable
    public BlameSegment getRevision() {
        return revision;
    }

    public boolean isUncommitted() {
        return uncommitted;
    }
}
