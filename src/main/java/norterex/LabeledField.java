/*
 * Builds a panel holding a styled caption and a read-only text field side by side. The two
 * factories differ only in the caption column width, 130 or 90 before scaling. Callers lay out the
 * panel from getControl and fill in the value through setText.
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

// a read-only labelled value (licence details); compact rows use a narrower label column
public final class LabeledField {

    private final Composite panel;
    private final Text value;

    private LabeledField(@NotNull String label, int labelWidth, @NotNull Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        // Zero margins keep the caption and the value aligned with the controls around the panel.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        Label labelControl = new Label(panel, SWT.NONE);
        labelControl.setText(TextStyler.create(label + ":", WidgetStyle.label, panel));
        GridData labelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        // The width hint is multiplied by the screen scale factor, so the normal width 130 at a
        // factor of 2 gives 260.
        labelData.widthHint = labelWidth * TextPresenter.getScaleFactor(parent);
        labelControl.setLayoutData(labelData);
        value = new Text(panel, SWT.READ_ONLY);
        value.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @NotNull
    public static LabeledField createNormal(@NotNull String label, @NotNull Composite parent) {
        return new LabeledField(label, 130, parent);
    }

    @NotNull
    public static LabeledField createCompact(@NotNull String label, @NotNull Composite parent) {
        return new LabeledField(label, 90, parent);
    }

    @NotNull
    public Control getControl() {
        return panel;
    }

    public void setText(@Nullable String text) {
        // Null shows as an empty field.
        value.setText(text != null ? text : "");
    }
}
