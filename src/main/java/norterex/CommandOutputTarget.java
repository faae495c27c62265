package norterex;

import org.jetbrains.annotations.Nullable;

// where a running git command's lines go in the output view; finish() reports its end and gives the result dialog to show, if any
public interface CommandOutputTarget extends ProgressMonitor3 {

    @Nullable
    DeferredDialog finish(@Nullable GitException2 exception, boolean aborted);
}
