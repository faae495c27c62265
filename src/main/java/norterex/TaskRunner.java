/*
 * Runs tasks on one shared cached pool whose daemon threads are all named "norterex-task"; execute
 * returns nothing, while submit returns a Future to wait on or cancel.
 */
package norterex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks in the background, on daemon threads.
 */
public class TaskRunner {
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "norterex-task");
        // Daemon threads let the JVM exit while tasks are still running.
        thread.setDaemon(true);
        return thread;
    });

    public void execute(@NotNull Runnable task) {
        pool.execute(task);
    }

    @NotNull
    public Future<?> submit(@NotNull Runnable task) {
        return pool.submit(task);
    }
}
