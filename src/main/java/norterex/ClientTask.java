package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Background work on the repositories (through the client environments of the factory); what it returns is then run
 * on the UI thread.
 */
public interface ClientTask {
    @Nullable
    EdtTask run(@NotNull Object factory, @NotNull CommandResult commandResult, @NotNull CancelFlag signal, @NotNull UiContext uiContext) throws GitException2;
}
