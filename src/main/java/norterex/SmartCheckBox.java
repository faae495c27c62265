/*
 * Wraps an SWT check button and tells its listeners each time the checked state changes, whether
 * by a click or by setChecked.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class SmartCheckBox {

    public interface Listener {
        void onChanged(@NotNull SmartCheckBox sender);
    }

    private final Button button;
    private final List<Listener> listeners = new ArrayList<>();

    public SmartCheckBox(@NotNull String text, @NotNull Composite parent) {
        button = new Button(parent, SWT.CHECK);
        button.setText(TextStyler.create(text, WidgetStyle.checkbox, parent));
        button.addListener(SWT.Selection, event -> fireChanged());
    }

    @NotNull
    public Button getButton() {
        return button;
    }

    public boolean isChecked() {
        return button.getSelection();
    }

    public void setChecked(boolean checked) {
        // Listeners hear only real changes: setting the current state again fires nothing.
        if (checked != isChecked()) {
            // SWT's setSelection sends no Selection event, so the change is fired by hand on the
            // next line.
            button.setSelection(checked);
            fireChanged();
        }
    }

    public void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    protected void fireChanged() {
        // Iterating over a copy lets a listener add listeners while being notified without a
        // ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onChanged(this);
        }
    }
}
