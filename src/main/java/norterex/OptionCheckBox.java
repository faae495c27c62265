/*
 * Adapts a SmartCheckBox to the CheckingEditor interface. Its control is the underlying button,
 * and its checked state is reached through several pairs of alias accessors. Change handlers and
 * PrefStore registration both go through a single method each, so the other names just delegate.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

// a check box of a preferences page or dialog
public final class OptionCheckBox extends SmartCheckBox implements CheckingEditor {

    public OptionCheckBox(@NotNull String text, @NotNull Composite parent) {
        super(text, parent);
    }

    @Override
    @NotNull
    public Control getControl() {
        return getButton();
    }

    @Override
    public void addChangeHandler(@NotNull ChangeHandler handler) {
        // The listener passes this wrapper, not the SmartCheckBox sender, so handlers always get
        // the CheckingEditor they registered with. Each call adds one more listener.
        addListener(sender -> handler.editorChanged(this));
    }

    /**
     * Alias of addChangeHandler; each call registers the handler once more.
     */
    public void addChangeListener(@NotNull ChangeHandler handler) {
        addChangeHandler(handler);
    }

    public void setListener(@NotNull ChangeHandler handler) {
        addChangeHandler(handler);
    }

    public boolean isSelected() {
        // getValue and isSelected read the same checked state.
        return isChecked();
    }

    public void setSelected(boolean selected) {
        setChecked(selected);
    }

    public boolean getValue() {
        return isChecked();
    }

    public void setValue(boolean value) {
        setChecked(value);
    }

    public void toggle() {
        // Reads and then sets, so one call flips the state.
        setChecked(!isChecked());
    }

    public void setEnabled(boolean enabled) {
        getButton().setEnabled(enabled);
    }

    // the check box takes part in the mnemonics of its window
    public void addTo(@NotNull PrefStore store) {
        // Hands the raw button to the store, which handles its mnemonics.
        store.add(getButton());
    }

    /**
     * apply, applyTo, bind and load all forward to addTo, so each call adds the button to the
     * store once more.
     */
    public void apply(@NotNull PrefStore store) {
        addTo(store);
    }

    public void applyTo(@NotNull PrefStore store) {
        addTo(store);
    }

    public void bind(@NotNull PrefStore store) {
        addTo(store);
    }

    public void load(@NotNull PrefStore store) {
        addTo(store);
    }
}
