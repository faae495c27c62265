package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A known cause of a native crash, as recognised in its crash log.
 */
public enum CrashProblem {
    LOW_FREE_MEMORY("lowMemory"),
    LOW_TOTAL_PAGEFILE("lowPagefile"),
    BIG_PROCESS_ID("bigPid"),
    EXCEPTION_IN_PAGE_ERROR("inPageError"),
    HELPER_APPLICATION_CRASHED("helperCrashed");

    @NotNull
    public final String id;

    CrashProblem(@NotNull String id) {
        this.id = id;
    }
}
