/*
 * A radio button tied to a LayoutHint group. User clicks and select() both report the selection to
 * the group and tell the change handlers. Handlers are kept in a local list and called with this
 * option.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A radio option of a dialog, one of a {@link LayoutHint} group.
 */
public final class OptionSelector implements CheckingEditor {
    private final Button button;
    private final LayoutHint group;
    private final List handlers = new ArrayList();

    public OptionSelector(@NotNull String text, @NotNull LayoutHint group, @NotNull Composite parent) {
        this.button = new Button(parent, SWT.RADIO);
        this.button.setText(text);
        this.group = group;
        // Joins its group during construction, before any listener can fire.
        group.add(this);
        this.button.addListener(SWT.Selection, event -> {
            // The group is told only when the button ended up selected. Handlers are told on every
            // Selection event either way.
            if (this.button.getSelection()) {
                this.group.selected(this);
            }
            fireChanged();
        });
    }

    /**
     * With no options given, nothing happens.
     */
    public static void setAllEnabled(boolean enabled, @NotNull OptionSelector... options) {
        for (OptionSelector option : options) {
            option.setEnabled(enabled);
        }
    }

    @Override
    @NotNull
    public Control getControl() {
        return this.button;
    }

    @NotNull
    Button getButton() {
        return this.button;
    }

    @Override
    public void addChangeHandler(@NotNull ChangeHandler handler) {
        this.handlers.add(handler);
    }

    public boolean isSelected() {
        return this.button.getSelection();
    }

    /** Selects this option (deselecting the others of the group) and tells the change handlers. */
    public void select() {
        // Already selected: no state change and no handler call. setSelection does not fire an SWT
        // Selection event, so the group and the handlers are told here explicitly.
        if (!this.button.getSelection()) {
            this.button.setSelection(true);
            this.group.selected(this);
            fireChanged();
        }
    }

    public void setEnabled(boolean enabled) {
        this.button.setEnabled(enabled);
    }

    /** Lets the option take part in the mnemonics of its window. */
    public void addTo(@NotNull PrefStore store) {
        store.add(this.button);
    }

    private void fireChanged() {
        // Iterates over a copy, so a handler that adds another handler does not break the loop;
        // the new one is first called on the next change.
        for (Object handler : new ArrayList(this.handlers)) {
            ((ChangeHandler) handler).editorChanged(this);
        }
    }
}
