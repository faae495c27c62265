package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a hosting provider's data for a session in the background.
 */
public interface RefreshTask {
    void refresh(@NotNull ProgressMonitor2 monitor, @NotNull CancelFlag cancelFlag) throws CancellationChecker;
}
