package norterex;

import org.jetbrains.annotations.NotNull;

/** The progress and cancellation of one Log load started by a task, and where its failure shows. */
public final class LogLoadMonitor {
    private final UiContext ui;
    private final CommandResult result;
    private final CancelFlag cancelFlag;

    public LogLoadMonitor(@NotNull UiContext ui, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag, @NotNull DiffOptions options) {
        this.ui = ui;
        this.result = result;
        this.cancelFlag = cancelFlag;
    }

    public void setText(@NotNull String text) {
        result.setText(text);
    }

    public boolean isCancelled() {
        return cancelFlag.isCancelled();
    }

    /** Shows the loaded Log unless the load was cancelled. */
    public void loaded(@NotNull EdtTask show) {
        if (!isCancelled()) {
            ImageLoader.runInUi(() -> show.runInEdt(ui), this);
        }
    }

    public void failed(@NotNull GitException2 ex) {
        ImageLoader.runInUi(() -> MessageBox.showError("dgLogFailed", "Log", "The Log could not be loaded.", ex.getMessage(), false, ui), this);
    }
}
