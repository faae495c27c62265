/*
 * Built only through its three factories. When ignoreCase is set, filtered lower-cases the include
 * and exclude scopes up front, so isIncluded only has to lower-case the candidate. isIncluded
 * checks the cheap conditions first: the request is not skipped, the candidate lies in path, and
 * the callback does not exclude it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Which paths below an entry a rename scan covers: none (skipped), all, or those included and not excluded. */
public final class ScanRequest {
    private final Range path;
    private final boolean skipped;
    @Nullable
    private final ScanScope includes;
    @Nullable
    private final ScanScope excludes;
    private final ScanCallback callback;
    private final boolean ignoreCase;

    private ScanRequest(@NotNull Range path, boolean skipped, @Nullable ScanScope includes, @Nullable ScanScope excludes,
                        @NotNull ScanCallback callback, boolean ignoreCase) {
        this.path = path;
        this.skipped = skipped;
        this.includes = includes;
        this.excludes = excludes;
        this.callback = callback;
        this.ignoreCase = ignoreCase;
    }

    @NotNull
    public static ScanRequest skipped(@NotNull Range path, @NotNull ScanCallback callback) {
        return new ScanRequest(path, true, null, null, callback, false);
    }

    @NotNull
    public static ScanRequest unfiltered(@NotNull Range path, @NotNull ScanCallback callback) {
        return new ScanRequest(path, false, null, null, callback, false);
    }

    @NotNull
    public static ScanRequest filtered(@NotNull Range path, @NotNull ScanScope includes, @NotNull ScanScope excludes,
                                       @NotNull ScanCallback callback, boolean ignoreCase) {
        return new ScanRequest(path, false, ignoreCase ? lowerCase(includes) : includes, ignoreCase ? lowerCase(excludes) : excludes, callback, ignoreCase);
    }

    @NotNull
    private static ScanScope lowerCase(@NotNull ScanScope scope) {
        ScanScope result = new ScanScope();
        for (RangeEntry entry : scope.getEntries()) {
            // Each path is lower-cased and keeps its depth; two paths that differ only in case
            // share one key, and the later entry's depth wins.
            result.setDepth(Range.of(entry.getRange().getPath().toLowerCase()), entry.getDepth());
        }
        return result;
    }

    /** Whether the scan covers {@code candidate}. */
    public boolean isIncluded(@NotNull Range candidate) {
        if (skipped || !path.contains(candidate) || callback.isExcluded(candidate)) {
            return false;
        }
        Range key = ignoreCase ? Range.of(candidate.getPath().toLowerCase()) : candidate;
        // A null scope puts no limit on the result. Otherwise the candidate needs a depth other
        // than NONE in includes and exactly NONE in excludes. Because getDepth carries FULL down
        // to descendants, including a with FULL also admits a/b.
        return (includes == null || includes.getDepth(key) != TreeNode.NONE) && (excludes == null || excludes.getDepth(key) == TreeNode.NONE);
    }
}
