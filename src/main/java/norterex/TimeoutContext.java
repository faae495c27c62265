/*
 * Schedules a kill of the process on a timer shared by all instances when a timeout applies, and
 * cancels it in stop. start and stop are synchronized on the instance, so both see the same
 * pending task.
 */
package norterex;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ends a process that runs too long when nobody can cancel it: a command started without a UI (in the background)
 * is killed after {@code norterex.transport.timeoutSeconds} (0, the default: never).
 */
public final class TimeoutContext {
    private static final Logger log = LoggerFactory.getLogger("norterex.transport.timeout");
    /**
     * A single daemon thread runs the kills for every instance one at a time and never keeps the
     * JVM alive.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Transport timeout");
        thread.setDaemon(true);
        return thread;
    });

    @Nullable
    private final UiContext uiContext;
    @Nullable
    private ScheduledFuture<?> pending;

    public TimeoutContext(@Nullable UiContext uiContext) {
        this.uiContext = uiContext;
    }

    public synchronized void start(@NotNull KillableProcess process) {
        int seconds = Settings.getInt("norterex.transport.timeoutSeconds", 0, Integer.MAX_VALUE, 0);
        // With a UI the user can cancel the command, and 0 means no timeout, so nothing is
        // scheduled in either case.
        if (uiContext != null || seconds == 0) {
            return;
        }
        // A timeout of 30, for example, kills the process 30 seconds after start unless stop runs
        // first.
        pending = TIMER.schedule(() -> {
            log.warn("Killing process after " + seconds + " seconds");
            process.killProcess();
        }, seconds, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (pending != null) {
            // cancel(false) lets a kill that is already running finish. Clearing the field makes a
            // repeated stop do nothing.
            pending.cancel(false);
            pending = null;
        }
    }
}
