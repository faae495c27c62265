/*
 * Stacks a styled caption above a bordered, read-only text field in one panel with no margins.
 * Callers place the panel from getControl and set the value through setText.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a caption above a read-only, selectable value
public final class LabeledText {

    private final Composite panel;
    private final Text text;

    private LabeledText(@NotNull String label, @NotNull Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        // One column puts the caption on its own row above the value.
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        Label caption = new Label(panel, SWT.NONE);
        caption.setText(TextStyler.create(label + ":", WidgetStyle.label, panel));
        text = new Text(panel, SWT.READ_ONLY | SWT.BORDER);
        // The text field fills the panel's width and keeps its natural height.
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @NotNull
    public static LabeledText create(@NotNull String label, @NotNull Composite parent) {
        return new LabeledText(label, parent);
    }

    @NotNull
    public Control getControl() {
        return panel;
    }

    public void setText(@Nullable String value) {
        // Null shows as an empty field.
        text.setText(value != null ? value : "");
    }
}
