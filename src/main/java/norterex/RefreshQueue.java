/*
 * Keeps a first-in, first-out queue of jobs. A single daemon thread, started in the constructor,
 * takes the jobs and runs them one at a time. add, getCurrent and getPending all lock on the queue
 * object, which the worker also waits on.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs refresh jobs one after the other on its own background thread. */
public final class RefreshQueue {

    private final Deque<Runnable> pending = new ArrayDeque<>();
    private final Thread thread;
    @Nullable
    private Runnable current;

    public RefreshQueue(@NotNull String name) {
        thread = new Thread(this::runJobs, name);
        // As a daemon, the worker thread does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void add(@NotNull Runnable job) {
        pending.addLast(job);
        // Wakes the worker if it is waiting on an empty queue.
        notifyAll();
    }

    /** The job running now, if any. */
    @Nullable
    public synchronized Runnable getCurrent() {
        return current;
    }

    /** The jobs waiting to run, in order. */
    @NotNull
    public synchronized List<Runnable> getPending() {
        // Returns a copy, so the caller can iterate without holding the lock.
        return new ArrayList<>(pending);
    }

    private void runJobs() {
        while (true) {
            Runnable job;
            synchronized (this) {
                // Cleared before waiting, so getCurrent reports null while the worker is idle.
                current = null;
                while (pending.isEmpty()) {
                    try {
                        wait();
                    }
                    catch (InterruptedException e) {
                        // An interrupt while waiting ends the worker thread.
                        return;
                    }
                }
                job = pending.removeFirst();
                current = job;
            }
            try {
                // Runs outside the lock, so add and the getters do not wait for a running job.
                job.run();
            }
            catch (RuntimeException e) {
                // A job's RuntimeException is logged and the loop moves on to the next job.
                LoggerFactory.getLogger("norterex.refresh").error("Refresh job failed", e);
            }
        }
    }
}
