package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Lets one background poll run at a time, and not while foreground work blocks it or the application stops. */
public final class BackgroundSemaphore {
    @Nullable
    private String blockReason;
    private boolean taken;
    private volatile boolean stopRequested;

    /** Takes the semaphore and returns null, or returns why it can't be taken now. */
    @Nullable
    public synchronized String getBlockReason() {
        if (stopRequested) {
            return "stopping";
        }
        if (blockReason != null) {
            return blockReason;
        }
        if (taken) {
            return "busy";
        }
        taken = true;
        return null;
    }

    public synchronized void release() {
        taken = false;
    }

    public synchronized void block(@NotNull String reason) {
        blockReason = reason;
    }

    public synchronized void unblock() {
        blockReason = null;
    }

    public void requestStop() {
        stopRequested = true;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }
}
