package norterex;

import org.jetbrains.annotations.NotNull;

/** The path and side of one state of a changed file. */
public final class ChangeSide {
    private final @NotNull Range path;
    private final @NotNull Side2 side;

    public ChangeSide(@NotNull Range path, @NotNull Side2 side) {
        this.path = path;
        this.side = side;
    }

    public @NotNull Range getPath() {
        return path;
    }

    public @NotNull Side2 getSide() {
        return side;
    }

    public boolean isEmpty() {
        return path.isRoot();
    }
}
