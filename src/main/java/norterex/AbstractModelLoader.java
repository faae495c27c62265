package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Loads a model in the background; the update it returns is applied on the UI thread. */
abstract class AbstractModelLoader implements Task {
    @NotNull
    private final String label;

    protected AbstractModelLoader(@NotNull String label) {
        this.label = label;
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    /** Null when there is nothing to update. */
    @Nullable
    protected abstract ModelUpdate loadLog(@NotNull CommandResult result, @NotNull CancelFlag cancel) throws AuthException;

    @Override
    public void run(@NotNull CommandResult result, @NotNull CancelFlag cancel) throws GitException2 {
        result.setText(label);
        ModelUpdate update = loadLog(result, cancel);
        if (update != null && !cancel.isCancelled()) {
            ImageLoader.asyncExec(() -> update.apply(this), this);
        }
    }
}
