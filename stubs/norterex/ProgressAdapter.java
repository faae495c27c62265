// Stands in for the svngitkit progress adapter: an SVN operation's messages to the command result and callback, its cancel flag.
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ProgressAdapter {
    private final CommandResult result;
    private final CancelFlag cancel;
    private final OperationCallback callback;

    public ProgressAdapter(@NotNull CommandResult result, @NotNull CancelFlag cancel, @NotNull OperationCallback callback) {
        this.result = result;
        this.cancel = cancel;
        this.callback = callback;
    }

    public void onLine(@NotNull String line) {
        result.setText(line);
        callback.onMessage(line);
    }

    @NotNull
    public CancelFlag getCancelFlag() {
        return cancel;
    }

    public void checkCancelled() throws VcsException {
        if (cancel.isCancelled()) {
            throw new VcsException("The SVN operation was cancelled.");
        }
    }
}
