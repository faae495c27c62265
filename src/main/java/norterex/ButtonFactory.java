/*
 * Builds SWT push buttons bound to an ActionBase. Each button copies the action's label, icon and
 * enabled state, starts the action when selected, and follows later enabled changes through a
 * state listener.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class ButtonFactory {

    private ButtonFactory() {
    }

    // a push button that starts the action; its label, icon and enabled state are taken from the action when shown
    @NotNull
    public static Button create(@NotNull ActionBase action, @NotNull Composite parent) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(action.getText() != null ? action.getText() : "");
        button.setImage(action.getIcon());
        button.setEnabled(action.isEnabled());
        button.addListener(SWT.Selection, event -> action.start());
        // The button may be disposed before the action changes state, so the listener checks
        // first.
        action.addStateListener(() -> {
            if (!button.isDisposed()) {
                button.setEnabled(action.isEnabled());
            }
        });
        // A ButtonAction also pushes text changes to its buttons; the state listener only updates
        // the enabled state.
        if (action instanceof ButtonAction) {
            ((ButtonAction)action).attach(button);
        }
        return button;
    }

    @NotNull
    public static Button createButton(@NotNull ActionBase action, @NotNull Composite parent) {
        return create(action, parent);
    }
}
