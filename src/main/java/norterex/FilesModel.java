/*
 * Read-only holder of what the Files view shows: the file entries, and a map from path to the
 * commit information each entry is compared against. createEmpty gives a model without entries for
 * a repository key that may be null.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the Log's Files view shows: the file entries and, by path, the commit each is compared against. */
public final class FilesModel {

    public static @NotNull FilesModel createEmpty(@Nullable RepoKey repoKey) {
        return new FilesModel(repoKey, Collections.emptyList(), Collections.emptyMap());
    }

    private final @Nullable RepoKey repoKey;
    private final @NotNull List items;
    private final @NotNull Map commitsByPath;

    public FilesModel(@Nullable RepoKey repoKey, @NotNull List items, @NotNull Map commitsByPath) {
        this.repoKey = repoKey;
        // Read-only views of the caller's list and map, which are not copied, so later changes the
        // caller makes still show through.
        this.items = Collections.unmodifiableList(items);
        this.commitsByPath = Collections.unmodifiableMap(commitsByPath);
    }

    public @Nullable RepoKey getRepoKey() {
        return repoKey;
    }

    public @NotNull List getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Null when no commit was recorded for the path; the cast expects every value of the map to be
     * a RangeCommitInfo.
     */
    public @Nullable RangeCommitInfo getCommitInfo(@NotNull Range path) {
        return (RangeCommitInfo) commitsByPath.get(path);
    }
}
