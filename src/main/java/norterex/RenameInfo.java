package norterex;

import org.jetbrains.annotations.NotNull;

/** A detected rename an entry takes part in: from which path to which, its similarity score, and which side the entry is. */
public final class RenameInfo {
    private final @NotNull Range fromPath;
    private final @NotNull Range toPath;
    private final int score;
    private final boolean source;

    /** @param source whether the entry carrying this is the renamed-from side (missing or removed) */
    public RenameInfo(@NotNull Range fromPath, @NotNull Range toPath, int score, boolean source) {
        this.fromPath = fromPath;
        this.toPath = toPath;
        this.score = score;
        this.source = source;
    }

    public @NotNull Range getFromPath() {
        return fromPath;
    }

    public @NotNull Range getToPath() {
        return toPath;
    }

    public int getScore() {
        return score;
    }

    public boolean isSource() {
        return source;
    }

    @Override
    public String toString() {
        return fromPath + " -> " + toPath + " (" + score + "%" + (source ? ", source" : "") + ")";
    }
}
