package norterex;

import org.jetbrains.annotations.NotNull;

/** Sets up what a job requires, asking the user through {@code ui} where needed. */
public interface JobExecutor {
    void run(@NotNull Requirement requirement, @NotNull UiContext ui);
}
