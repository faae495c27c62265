/*
 * A labelled pair of SWT radio buttons kept in step with a PushModeModel's draft flag: the second
 * button means draft, the first means not draft. The constructor lays out the label and buttons in
 * a row or column, copies the model's flag into the buttons, then registers one listener on both
 * buttons that writes the second button's state back to the model. setSelected drives the other
 * direction, setting the model and both buttons together.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/** A label with two radio buttons that choose the mode of a {@link PushModeModel}: the first one published, the second one draft. */
public final class RadioButtonGroup {
    private final Composite composite;
    private final Button first;
    private final Button second;
    private final PushModeModel model;

    private RadioButtonGroup(@NotNull String label, @NotNull String firstText, @NotNull String secondText, @NotNull PushModeModel model,
                             boolean vertical, @NotNull Composite parent) {
        this.model = model;
        composite = new Composite(parent, SWT.NONE);
        RowLayout layout = new RowLayout(vertical ? SWT.VERTICAL : SWT.HORIZONTAL);
        // Removes the row layout's default margins so the group adds no padding of its own.
        layout.marginLeft = layout.marginTop = layout.marginRight = layout.marginBottom = 0;
        composite.setLayout(layout);
        new Label(composite, SWT.NONE).setText(label + ":");
        first = new Button(composite, SWT.RADIO);
        first.setText(firstText);
        second = new Button(composite, SWT.RADIO);
        second.setText(secondText);
        // Sets the buttons from the model before the listener exists; the model gets back the
        // value it already held.
        setSelected(model.isDraft());
        // Either button's event reads the second button, e.g. clicking the first leaves the second
        // unselected, so draft becomes false.
        addSelectionListener(event -> model.setDraft(second.getSelection()));
    }

    /** {@code vertical}: the buttons one below the other rather than side by side. */
    @NotNull
    public static RadioButtonGroup create(@NotNull String label, @NotNull String firstText, @NotNull String secondText,
                                          @NotNull PushModeModel model, boolean vertical, @NotNull Composite parent) {
        return new RadioButtonGroup(label, firstText, secondText, model, vertical, parent);
    }

    @NotNull
    public Control getControl() {
        return composite;
    }

    public boolean isDraft() {
        return model.isDraft();
    }

    /** Selects the second button (draft) or the first one. */
    public void setSelected(boolean draft) {
        model.setDraft(draft);
        first.setSelection(!draft);
        second.setSelection(draft);
    }

    /**
     * Listeners added later run beside the constructor's model listener and receive the events of
     * both buttons.
     */
    public void addSelectionListener(@NotNull Listener listener) {
        first.addListener(SWT.Selection, listener);
        second.addListener(SWT.Selection, listener);
    }
}
