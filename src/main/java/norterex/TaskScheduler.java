package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Runs an action for a repository once the trigger happens (e.g. when the repository is no longer active). */
public interface TaskScheduler {
    void schedule(@NotNull Path repository, @NotNull Runnable action, @NotNull TriggerType trigger);
}
