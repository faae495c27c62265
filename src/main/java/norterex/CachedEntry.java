package norterex;

import org.jetbrains.annotations.NotNull;

/** A Git-LFS lock on a file, as the local lock cache knows it. */
public final class CachedEntry {
    private final @NotNull String id;
    private final @NotNull String owner;

    public CachedEntry(@NotNull String id, @NotNull String owner) {
        this.id = id;
        this.owner = owner;
    }

    public @NotNull String getId() {
        return id;
    }

    public @NotNull String getOwner() {
        return owner;
    }

    @Override
    public String toString() {
        return "locked by " + owner + " (" + id + ")"; //NON-NLS
    }
}
