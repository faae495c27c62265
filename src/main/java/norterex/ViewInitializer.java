package norterex;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs the diff pane's loads on the task queue and hands the results to the UI thread; errors go to the callbacks. */
final class ViewInitializer {
    private final TaskRunner taskQueue;
    private final DiffOptions callbacks;
    private AtomicBoolean running;

    ViewInitializer(@NotNull DiffViewPane pane, @NotNull ClientEnvironmentFactory environmentFactory, @NotNull TaskRunner taskQueue, @NotNull DiffOptions callbacks) {
        this.taskQueue = taskQueue;
        this.callbacks = callbacks;
    }

    /** Loads {@code source} (cancelling the previous load) and passes the result on the UI thread. */
    void load(@NotNull PreviewSource source, @NotNull Consumer<PreviewResult> onLoaded) {
        if (running != null) {
            running.set(true);
        }
        AtomicBoolean cancelled = new AtomicBoolean();
        running = cancelled;
        CancelFlag cancelFlag = cancelled::get;
        Display display = Display.getCurrent();
        taskQueue.execute(() -> {
            try {
                PreviewResult result = source.loadLines(false, cancelFlag);
                deliver(display, () -> onLoaded.accept(result));
            }
            catch (CancellationChecker ignored) {
                // another file was selected meanwhile
            }
            catch (Exception e) {
                deliver(display, () -> callbacks.showError(e));
            }
        });
    }

    private static void deliver(@Nullable Display display, @NotNull Runnable runnable) {
        if (display == null) {
            runnable.run();
        }
        else if (!display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }
}
