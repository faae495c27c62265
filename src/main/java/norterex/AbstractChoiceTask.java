package norterex;

/**
 * What a dialog with two choices runs: {@link #onYes()} for its first (default) button, {@link #onNo()} for the
 * second one. Cancelling the dialog runs neither.
 */
public abstract class AbstractChoiceTask extends AbstractTask {
    protected abstract void onYes();

    protected abstract void onNo();

    @Override
    protected final void execute() {
        onYes();
    }

    /** Runs the choice of the second button. */
    public final void decline() {
        onNo();
    }
}
