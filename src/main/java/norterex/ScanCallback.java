package norterex;

import org.jetbrains.annotations.NotNull;

/** Decides for each path of a scan whether it is left out. */
@FunctionalInterface
public interface ScanCallback {
    boolean isExcluded(@NotNull Range path);
}
