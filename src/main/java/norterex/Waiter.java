package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// waiting for background work before something runs: briefly on the spot, else in a background task whose
// follow-up runs on the UI thread
public final class Waiter {
    private static final Logger log = LoggerFactory.getLogger("norterex.push.jira");
    private static final long SHORT_WAIT_MILLIS = 300;

    public interface Predicate {
        boolean isTrue();
    }

    public interface Task {
        @Nullable
        UiTask complete(@NotNull CommandResult result, @NotNull ProgressMonitor3 progress) throws CancellationChecker;
    }

    public interface UiTask {
        void run(@NotNull UiContext uiContext);
    }

    private Waiter() {
    }

    // true if the condition holds, at the latest after a short wait
    public static boolean waitUntil(@NotNull Predicate condition, @NotNull WaitLock lock) {
        long end = System.currentTimeMillis() + SHORT_WAIT_MILLIS;
        while (!condition.isTrue()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                lock.await(left);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.isTrue();
            }
        }
        return true;
    }

    // runs the task in the background (named for the log) and then what it returns on the UI thread
    public static void runWithGate(@NotNull Task task, @NotNull TaskRunner runner, @NotNull String name, boolean cancellable, boolean modal, @NotNull UiContext ui) {
        runner.execute(() -> {
            UiTask next;
            try {
                next = task.complete(CommandResult.NONE, ProgressMonitor3.NONE);
            }
            catch (CancellationChecker e) {
                log.debug(name + ": cancelled");
                return;
            }
            catch (RuntimeException e) {
                log.error(name + " failed", e);
                return;
            }
            if (next != null) {
                Display.getDefault().asyncExec(() -> next.run(ui));
            }
        });
    }
}
