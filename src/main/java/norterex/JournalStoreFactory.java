package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Opens the Journal store of a repository whose metadata lives in {@code storeDir}. */
public final class JournalStoreFactory {
    private JournalStoreFactory() {
    }

    /** A store kept in memory (the maker's on-disk store is not available). */
    @NotNull
    public static JournalStore open(@NotNull Path repository, @NotNull Path storeDir) {
        return new MemoryJournalStore();
    }
}
