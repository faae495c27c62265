package norterex;

import org.jetbrains.annotations.NotNull;

/** An index entry was met twice (or not at all) while the status scan walked the working tree: the scan's bookkeeping is broken. */
public final class MissingEntryException extends IllegalStateException {
    public MissingEntryException(@NotNull String key, @NotNull String path) {
        super(key + ": " + path);
    }
}
