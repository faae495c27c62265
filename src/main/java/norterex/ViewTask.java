package norterex;

import org.jetbrains.annotations.NotNull;

/** The work a view runs in the background to refresh itself. */
public interface ViewTask {
    @NotNull
    String getName();

    void execute(@NotNull CancelFlag cancel);
}
