package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/** The caption of a row of options (the Background Commands page's "Fetch" before "closed 'favorite' repositories" and "open repositories when idle"). */
final class PushButton {
    private PushButton() {
    }

    @NotNull
    static Label create(@NotNull String text, @NotNull Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }
}
