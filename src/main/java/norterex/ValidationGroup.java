package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * The input check of a dialog: the buttons registered here can be pressed only while the input is valid; as a listener
 * on the input controls it has the dialog check its input again on each change.
 */
public final class ValidationGroup implements Listener {
    private final @NotNull Runnable revalidate;
    private final List<Button> buttons = new ArrayList<>();
    private boolean valid = true;

    public ValidationGroup(@NotNull Runnable revalidate) {
        this.revalidate = revalidate;
    }

    public void register(@NotNull Button button) {
        buttons.add(button);
        button.setEnabled(valid);
    }

    public void setValid(boolean valid) {
        this.valid = valid;
        for (Button button : buttons) {
            if (!button.isDisposed()) {
                button.setEnabled(valid);
            }
        }
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public void handleEvent(Event event) {
        revalidate.run();
    }
}
