package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Collects change requests and flushes them once, {@code delayMillis} after the first request (at once when
 * {@code immediate}), on the scheduler's thread.
 */
public abstract class AsyncUpdater {

    private final int delayMillis;
    private final boolean immediate;
    private final Scheduler scheduler;
    private final Runnable flush = this::flush;
    private boolean pending;

    protected AsyncUpdater(int delayMillis, boolean immediate, @NotNull Scheduler scheduler) {
        this.delayMillis = delayMillis;
        this.immediate = immediate;
        this.scheduler = scheduler;
    }

    protected abstract void flushChanges();

    /** Asks for a flush; requests made before it runs are flushed together. */
    public void schedule() {
        synchronized (this) {
            if (pending) {
                return;
            }
            pending = true;
        }
        scheduler.schedule(flush, immediate ? 0 : delayMillis);
    }

    private void flush() {
        synchronized (this) {
            pending = false;
        }
        flushChanges();
    }
}
