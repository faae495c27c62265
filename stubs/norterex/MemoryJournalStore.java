// Stands in for the maker's Journal store: keeps the last page of each repository in memory.
package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MemoryJournalStore implements JournalStore {
    private final Map<Path, String> pages = new ConcurrentHashMap<>();

    @Override
    public void record(@NotNull Path repository, int pathCount, int flags, @Nullable String text) {
        pages.put(repository, pathCount + (text != null ? " " + text : ""));
    }

    @Override
    public void record(@NotNull Path repository, boolean incomplete, @NotNull String text, boolean append) {
        pages.merge(repository, (incomplete ? "incomplete " : "") + text, (old, page) -> append ? old + "\n" + page : page);
    }

    /** The last page recorded for the repository: "<entry count> <last transaction>". */
    @Nullable
    public String getPage(@NotNull Path repository) {
        return pages.get(repository);
    }
}
