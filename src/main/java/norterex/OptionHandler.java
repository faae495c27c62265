package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Asks the user a question in a modal dialog (on the UI thread, also when called from a background task) and
 * returns the chosen option; -1 when the dialog was cancelled.
 */
abstract class OptionHandler implements DialogCallback {

    private int option = -1;

    @NotNull
    protected abstract OptionPage createDialog();

    public void handleOption(int option) {
        this.option = option;
    }

    @Override
    public final void onResult(int choice) {
        handleOption(choice);
    }

    public final int ask() {
        option = -1;
        final Runnable open = () -> createDialog().open(this);
        final Display display = Display.getDefault();
        if (display.getThread() == Thread.currentThread()) {
            open.run();
        } else {
            display.syncExec(open);
        }
        return option;
    }

    /** Returns false if the dialog was cancelled. */
    public final boolean show() {
        return ask() != -1;
    }
}
