package norterex;

import org.jetbrains.annotations.NotNull;

/** A cancel flag that its owner (or the user, through the progress view) can set. */
public final class CancelSource implements CancelFlag {
    private final boolean cancellable;
    private volatile boolean cancelled;

    private CancelSource(boolean cancellable) {
        this.cancellable = cancellable;
    }

    /** @param cancellable whether the user may cancel the work */
    @NotNull
    public static CancelSource create(boolean cancellable) {
        return new CancelSource(cancellable);
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
