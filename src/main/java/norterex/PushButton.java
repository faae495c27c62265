package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/** Creates plain push buttons. */
final class PushButton {
    private PushButton() {
    }

    @NotNull
    static Button create(@NotNull String text, @NotNull Composite parent) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }
}
