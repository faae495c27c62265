/*
 * Starts a log refresh for a lookup. It reads the loader's log context and the requested log mode,
 * then decides whether the lookup keeps the selection's current mode with no filter. It packs that
 * decision, the work cache's included refs and the excluded set into a ScopedLookup. The refresh
 * runs as a task on the given TaskRunner2, which supplies the command result and cancel flag to
 * the task.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LookupDispatcher {

    public static void runLookup(@NotNull LogGraphLoader loader, @NotNull WorkCache workCache,
                                 @NotNull Set excluded, @NotNull LookupOptions lookupOptions,
                                 @Nullable RefreshHint refreshTarget, @NotNull LogFilter logFilter,
                                 @NotNull ClientEnvironmentFactory environmentFactory,
                                 @NotNull LogCallback refreshContext,
                                 @Nullable FilterMatcher filterMatcher,
                                 @NotNull TaskRunner2 taskRunner,
                                 @NotNull LogLoader logLoader,
                                 @NotNull CommandResult result,
                                 @NotNull CancelFlag cancelFlag) throws GitException2 {
        LogContext logContext = loader.getLog();
        LogMode logMode = logLoader.getLogMode();
        // 0 when no filter is active and the requested mode is the selection's default mode
        int modeFlag = !lookupOptions.isFiltered() && logMode == logContext.getSelection().getMode() ? 0 : 1;
        boolean hasHeadSelected = workCache.hasHeadSelected();
        LogDisplayOptions displayOptions = new LogDisplayOptions(logMode, hasHeadSelected, filterMatcher);
        boolean sameMode = modeFlag == 0;
        loader.markRefreshRequested();
        // logLoader.load is called inside the task, with the task's own command result, so the log
        // is loaded only when the runner invokes the task, not while runLookup builds it.
        taskRunner.execute((commandResult, cancel) -> loader.refresh(environmentFactory, new ScopedLookup(workCache.getIncludedRefs(), sameMode, excluded, workCache), displayOptions, refreshContext, refreshTarget, logFilter, logLoader.load(commandResult), cancel), result, cancelFlag);
    }
}
