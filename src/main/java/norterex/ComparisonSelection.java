package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the Log's Files view compares: a side (working tree or commit) against an optional other commit. */
public final class ComparisonSelection {
    private final @NotNull Side2 side;
    private final @Nullable RevisionSide revision;

    public ComparisonSelection(@NotNull Side2 side, @Nullable RevisionSide revision) {
        this.side = side;
        this.revision = revision;
    }

    public @NotNull Side2 getSide() {
        return side;
    }

    public @Nullable RevisionSide getRevision() {
        return revision;
    }

    @Override
    public String toString() {
        return side + (revision != null ? " vs " + revision : "");
    }
}
