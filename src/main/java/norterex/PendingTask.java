package norterex;

import org.jetbrains.annotations.NotNull;

/** Work the diff view schedules to run later in the background (e.g. saving edited lines). */
public abstract class PendingTask {
    public abstract void run(@NotNull CommandResult result) throws GitException2;
}
