/*
 * Pairs a label with a text field in the parent, appending ':' to the label. The text field is
 * what getControl, getWidget and getFieldControl all return, so it is the control that gets laid
 * out and listened to. An optional predicate decides validity against the current text. Change
 * handlers are called with this field, not with the SWT event.
 */
package norterex;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a label and its text field; the field is the control that gets laid out and checked
public class TextField implements CheckingEditor {

    private final Label label;
    private final Text text;
    @Nullable
    private Predicate<String> validator;

    public TextField(@NotNull String labelText, boolean multiLine, @NotNull Composite parent) {
        label = new Label(parent, SWT.NONE);
        // TextStyler doubles each '&' for labels so that it shows literally instead of marking a
        // mnemonic.
        label.setText(TextStyler.create(labelText + ":", WidgetStyle.label, parent));
        // Multi-line fields wrap and scroll vertically; single-line fields do neither.
        text = new Text(parent, multiLine ? SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.BORDER | SWT.SINGLE);
    }

    @NotNull
    public static TextField create(@NotNull String labelText, @NotNull Composite parent) {
        return new TextField(labelText, false, parent);
    }

    @Override
    @NotNull
    public Control getControl() {
        return text;
    }

    @NotNull
    public Text getWidget() {
        return text;
    }

    @NotNull
    public Control getFieldControl() {
        return text;
    }

    @NotNull
    public Control getLabelControl() {
        return label;
    }

    @NotNull
    public String getText() {
        return text.getText();
    }

    public void setText(@Nullable String value) {
        // null is shown as empty text, so getText never returns null.
        text.setText(value != null ? value : "");
    }

    public void setFocus() {
        text.setFocus();
    }

    // the preferred width of the field in characters
    public void setColumns(int columns) {
        // A GC is needed to read font metrics. It is disposed in finally because it holds a native
        // resource.
        GC gc = new GC(text);
        try {
            // Stores the width in pixels as columns times the average character width rounded up:
            // 20 columns at 7.4 px gives 20 × 8 = 160.
            text.setData(ControlFactory.WRAP_WIDTH, columns * (int)Math.ceil(gc.getFontMetrics().getAverageCharacterWidth()));
        }
        finally {
            gc.dispose();
        }
    }

    @Override
    public void addChangeHandler(@NotNull ChangeHandler handler) {
        // Each call adds another listener, and the handler receives this field rather than the
        // event.
        text.addModifyListener(event -> handler.editorChanged(this));
    }

    public void addChangeListener(@NotNull ChangeHandler handler) {
        addChangeHandler(handler);
    }

    public void addModifyListener(@NotNull ModifyListener listener) {
        text.addModifyListener(listener);
    }

    public void setValidator(@Nullable Predicate<String> validator) {
        this.validator = validator;
    }

    public boolean isValid() {
        // No validator means the field is always valid; otherwise the text is tested anew on each
        // call.
        return validator == null || validator.test(getText());
    }
}
