package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Lets one refresh at a time run for each refresh state.
 */
public final class TaskExecutor {
    private final Set running = new HashSet();

    /** @return whether the refresh may run (no other one runs for the state) */
    public synchronized boolean start(@NotNull Object state) {
        return this.running.add(state);
    }

    public synchronized void finished(@NotNull Object state) {
        this.running.remove(state);
    }
}
