package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/** The progress a worker of a progress dialog reports to: a status text, and whether the user cancelled. */
public final class Progress implements ProgressMonitor2, CancelFlag {
    private final @NotNull Consumer<String> textListener;
    private volatile boolean cancelled;

    public Progress(@NotNull Consumer<String> textListener) {
        this.textListener = textListener;
    }

    @Override
    public void setText(@NotNull String text) {
        textListener.accept(text);
    }

    @Override
    public void checkCancelled() throws AuthException {
        if (cancelled) {
            throw new AuthException();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
