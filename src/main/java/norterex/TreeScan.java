package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a status scan of a working tree covered, as the paths a following rename detection takes in and leaves out. */
public interface TreeScan extends PathPatterns {

    boolean contains(@NotNull Range path);

    void addEntry(@NotNull Range path);

    /** Adds to {@code scan} the modified paths within {@code scope} that it did not walk (their status changed all the same). */
    static void apply(@Nullable TreeScan scan, @NotNull ScanScope scope, @NotNull Set modifiedPaths) {
        if (scan == null) {
            return;
        }
        for (Object item : modifiedPaths) {
            Range path = (Range)item;
            if (scope.getDepth(path) != TreeNode.NONE && !scan.contains(path)) {
                scan.addEntry(path);
            }
        }
    }
}
