/*
 * Runs tick() on a daemon Timer thread between start() and stop(), with a fixed delay of
 * periodMillis between runs.
 */
package norterex;

import java.util.Timer;
import java.util.TimerTask;

/** Does something every so often on a background timer thread, first right away or after one period. */
public abstract class PeriodicTask {
    private final long periodMillis;
    private final boolean immediate;
    private Timer timer;

    protected PeriodicTask(long periodMillis, boolean immediate) {
        this.periodMillis = periodMillis;
        this.immediate = immediate;
    }

    protected abstract void tick();

    public synchronized void start() {
        // A second start while running does nothing.
        if (timer != null) {
            return;
        }
        timer = new Timer(getClass().getSimpleName(), true);
        // periodMillis must be positive, or Timer rejects the schedule.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, immediate ? 0 : periodMillis, periodMillis);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer can't be reused, so clearing it lets a later start() build a new
            // one.
            timer = null;
        }
    }
}
