package norterex;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the diff pane's loads on the task queue and hands the results to the UI thread; errors go to the callbacks.
 * Edited lines of a side are saved through it, 500 ms after the edit; the pane then loads the diff again.
 */
final class ViewInitializer extends DelayedUpdateQueue {
    private final DiffViewPane pane;
    private final TaskRunner taskQueue;
    private final DiffOptions callbacks;
    private AtomicBoolean running;

    ViewInitializer(@NotNull DiffViewPane pane, @NotNull ClientEnvironmentFactory environmentFactory, @NotNull TaskRunner taskQueue, @NotNull DiffOptions callbacks) {
        super(contentsKey -> ImageLoader.asyncExec(pane::reload), environmentFactory, taskQueue, callbacks);
        this.pane = pane;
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

    /**
     * Saves the edited lines of the loaded diff's right (else left) side: the working-tree side into the file, the
     * Index side (the left one in view mode WORKING_TREE, the right one in INDEX) as a new Index blob.
     */
    void saveLines(@NotNull PreviewLoader loader, boolean right, @NotNull BlockList blocks) {
        LineContents lines = right ? loader.getRightContents() : loader.getLeftContents();
        LineSeparatorInfo separator = right ? loader.getRightLineSeparator() : loader.getLeftLineSeparator();
        if (separator == null) {
            return;
        }
        if (right && pane.getDisplayMode() == ViewMode.WORKING_TREE) {
            scheduleRight(loader.getContentsKey(), blocks, lines, separator);
        }
        else {
            scheduleLeft(loader.getContentsKey(), blocks, lines, separator);
        }
    }

    /** Starts the action once the saves scheduled before it are on their way (the same delay). */
    @Override
    public void add(@NotNull ActionBase action) {
        ImageLoader.timerExec(500, action::start);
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
