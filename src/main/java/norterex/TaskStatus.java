package norterex;

import org.jetbrains.annotations.NotNull;

/** Shows which background tasks are waiting to run (e.g. in the status bar). */
public interface TaskStatus {
    void setWaiting(@NotNull String taskId, @NotNull String title, boolean waiting);
}
