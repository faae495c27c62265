package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Base of the views that show the diff of one file of a {@link FileModel} in a {@link DiffComposite}. */
abstract class FileViewBase {
    private final DiffComposite composite;
    private final Executor uiExecutor;

    protected FileViewBase(@NotNull DiffComposite composite, @NotNull FileModel model, @Nullable HistoryWatcher historyWatcher, @NotNull Executor uiExecutor,
                           @NotNull DiffSettings settings) {
        this.composite = composite;
        this.uiExecutor = uiExecutor;
    }

    /** Whether this view shows that file's diff. */
    public abstract boolean isAcceptable(@Nullable DiffView view);

    /** Shows the file's diff (null: none) on the UI thread; a diff this view doesn't accept clears it. */
    protected final void showStatus(@Nullable DiffView view) {
        DiffView shown = view != null && isAcceptable(view) ? view : null;
        uiExecutor.execute(() -> composite.show(shown));
    }
}
