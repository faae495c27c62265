package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Work the window's job runner runs in the background on its own (not per repository); what it returns runs on the UI thread. */
public abstract class BackgroundJob {
    @Nullable
    protected abstract EdtTask perform(@NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2;

    /** Runs the job (called by the job runner on its thread). */
    @Nullable
    public final EdtTask run(@NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        return perform(result, cancelFlag);
    }
}
