package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/** Runs tasks on the SWT UI thread. */
final class UiExecutor {
    private UiExecutor() {
    }

    @NotNull
    static Executor get() {
        return ImageLoader::asyncExec;
    }
}
