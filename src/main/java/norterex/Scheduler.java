package norterex;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/** Runs tasks once after a delay, on one background thread; a task that wants to run again schedules itself again. */
public final class Scheduler {
    private final long delayMillis;
    private final ScheduledExecutorService executor;
    private final Map<Runnable, List<ScheduledFuture<?>>> pending = new IdentityHashMap<>();

    /** @param delayMillis the delay of {@link #schedule(Runnable)} */
    public Scheduler(@NotNull String name, long delayMillis) {
        this.delayMillis = delayMillis;
        this.executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void schedule(@NotNull Runnable task) {
        schedule(task, delayMillis);
    }

    public synchronized void schedule(@NotNull Runnable task, long delayMillis) {
        List<ScheduledFuture<?>> futures = pending.computeIfAbsent(task, t -> new ArrayList<>());
        futures.removeIf(future -> future.isDone());
        futures.add(executor.schedule(task, Math.max(0, delayMillis), TimeUnit.MILLISECONDS));
    }

    /** Cancels the runs of the task that have not started yet. */
    public synchronized void unschedule(@NotNull Runnable task) {
        List<ScheduledFuture<?>> futures = pending.remove(task);
        if (futures != null) {
            for (ScheduledFuture<?> future : futures) {
                future.cancel(false);
            }
        }
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
