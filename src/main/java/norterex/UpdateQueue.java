/*
 * Keeps at most one task pending and one drain loop running. submit replaces the pending task and
 * starts a drain on the TaskRunner only when none is running. The loop takes and clears the
 * pending task under the lock and runs it outside the lock. It stops by clearing running in the
 * same locked block that finds nothing pending.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Runs state updates one after the other in the background; of the tasks waiting, only the newest runs. */
final class UpdateQueue {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.projectState");
    private final TaskRunner taskRunner;
    private StateTask pending;
    private boolean running;

    UpdateQueue(@NotNull TaskRunner taskRunner) {
        this.taskRunner = taskRunner;
    }

    synchronized void submit(@NotNull StateTask task) {
        // A task submitted while another waits replaces it. If A is running and B and C are
        // submitted, C runs next and B never runs.
        pending = task;
        if (!running) {
            running = true;
            taskRunner.execute(this::drain);
        }
    }

    private void drain() {
        while (true) {
            StateTask task;
            synchronized (this) {
                task = pending;
                pending = null;
                if (task == null) {
                    running = false;
                    return;
                }
            }
            // Failures are logged and the loop goes on, so one failing task doesn't stop later
            // ones.
            try {
                task.run(CancelFlag.NONE);
            } catch (CancellationChecker e) {
                LOG.debug("cancelled: " + task.name());
            } catch (RuntimeException e) {
                LOG.error(task.name() + " failed: " + e.getMessage(), e);
            }
        }
    }
}
