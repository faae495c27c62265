package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where the Journal's pages (one per repository) are written. */
public interface JournalStore {
    /** Records a repository's page: the number of journal paths and the journal text. */
    void record(@NotNull Path repository, int pathCount, int flags, @Nullable String text);

    /** Records the result of a scan of a repository; {@code incomplete} when the scan did not see everything. */
    void record(@NotNull Path repository, boolean incomplete, @NotNull String text, boolean append);
}
