package norterex;

import org.jetbrains.annotations.NotNull;

/** Callbacks of background tasks (loading, comparing, refreshing): where a task reports the error it ended with. */
public interface DiffOptions {
    void showError(@NotNull Throwable error);
}
