package norterex;

import org.jetbrains.annotations.NotNull;

/** Takes the actions whose work (e.g. accelerator updates) a window runs. */
public interface TaskQueue {
    /**
     * Only hands the action over; when its work runs is up to the window.
     */
    void add(@NotNull ActionBase action);
}
