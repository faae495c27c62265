package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Background work that opens a view (Log, Blame) for a path; what it returns runs on the UI thread afterwards. */
public abstract class BaseTask {

    protected static final Logger log = LoggerFactory.getLogger("norterex.task");

    protected final DiffOptions options;

    protected BaseTask(@NotNull DiffOptions options) {
        this.options = options;
    }

    @Nullable
    protected abstract EdtTask run(@NotNull CommandResult result, @NotNull CancelFlag cancelFlag, @NotNull UiContext uiContext)
            throws GitException2, CancellationChecker;
}
