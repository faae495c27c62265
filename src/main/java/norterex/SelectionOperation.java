package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action of the repositories list bound to the current selection: hidden, enabled or checked according to it.
 */
public abstract class SelectionOperation<S> {

    @NotNull
    private final S selection;
    private boolean checkable;
    private boolean checked;
    private boolean visible = true;
    private boolean available;

    protected SelectionOperation(@NotNull S selection) {
        this.selection = selection;
    }

    protected abstract boolean isApplicable(@NotNull S selection);

    protected abstract void performTask(@NotNull S selection);

    protected boolean isHidden() {
        return false;
    }

    protected boolean isEnabled() {
        return true;
    }

    /** Computes visibility and availability for the selection; subclasses call it at the end of their constructor. */
    protected final void initialize() {
        visible = !isHidden();
        available = visible && isEnabled() && isApplicable(selection);
    }

    public final boolean isVisible() {
        return visible;
    }

    public final boolean isAvailable() {
        return available;
    }

    public final boolean isCheckable() {
        return checkable;
    }

    protected final void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public final boolean isChecked() {
        return checked;
    }

    protected final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void perform() {
        if (available) {
            performTask(selection);
        }
    }
}
