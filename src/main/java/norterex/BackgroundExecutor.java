package norterex;

import org.jetbrains.annotations.NotNull;

/** Keeps one background job (poll or fetch) running at a time, with the flag that cancels it. */
public final class BackgroundExecutor {
    private final String name;
    private volatile CancelSource cancelFlag = CancelSource.create(true);
    private boolean busy;

    public BackgroundExecutor(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    /** Marks a job as started (with a fresh cancel flag) or finished. */
    public synchronized void setBusy(boolean busy) {
        if (busy && !this.busy) {
            cancelFlag = CancelSource.create(true);
        }
        this.busy = busy;
    }

    @NotNull
    public CancelFlag getCancelFlag() {
        return cancelFlag;
    }

    /** Cancels the running job. */
    public void cancel() {
        cancelFlag.cancel();
    }
}
