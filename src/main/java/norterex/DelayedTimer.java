/*
 * Runs a subclass's run method after a delay, once or repeatedly, on one daemon thread shared by
 * all timers. start replaces any pending schedule, and schedule starts only when nothing is
 * pending. stop cancels without interrupting a run that is already going. These methods
 * synchronize on the timer, so their changes to future do not race.
 */
package norterex;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

// runs run() after a delay (again and again if repeating) on a background thread
public abstract class DelayedTimer {

    /**
     * A single shared thread means one timer's slow run delays all the others; being a daemon, it
     * does not keep the JVM alive.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "delayed-timer");
        thread.setDaemon(true);
        return thread;
    });
    private static final Logger LOG = LoggerFactory.getLogger(DelayedTimer.class.getName());

    private final long delayMillis;
    private final boolean repeat;
    @Nullable
    private ScheduledFuture<?> future;

    protected DelayedTimer(long delayMillis, boolean repeat) {
        this.delayMillis = delayMillis;
        this.repeat = repeat;
    }

    protected abstract void run();

    public synchronized void start() {
        stop();
        // With a fixed delay, the next run starts delayMillis after the previous one ends; for
        // example, with 500 ms delays and runs taking 100 ms, runs start 600 ms apart.
        future = repeat ? EXECUTOR.scheduleWithFixedDelay(this::runSafely, delayMillis, delayMillis, TimeUnit.MILLISECONDS)
                : EXECUTOR.schedule(this::runSafely, delayMillis, TimeUnit.MILLISECONDS);
    }

    // schedules a run after the delay unless one is pending
    public synchronized void schedule() {
        if (!isScheduled()) {
            start();
        }
    }

    public synchronized boolean isScheduled() {
        return future != null && !future.isDone();
    }

    public synchronized void stop() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }

    private void runSafely() {
        // A one-shot run clears future before running, so isScheduled reports false and a schedule
        // call made from run can queue the next run.
        if (!repeat) {
            synchronized (this) {
                future = null;
            }
        }
        try {
            run();
        }
        catch (RuntimeException e) {
            LOG.error("timer failed", e);
        }
    }
}
