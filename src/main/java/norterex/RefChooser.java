package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A labelled control to choose a ref by its short name, which a {@link FilterField} can narrow; subclasses show the names. */
abstract class RefChooser {
    private final Composite panel;
    private final List<String> names = new ArrayList<>();
    private String filter = "";
    private boolean autoSelect;
    private boolean changed;

    protected RefChooser(@NotNull String title, @NotNull Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        new Label(panel, SWT.NONE).setText(title);
    }

    /** Shows the names (in this order) and selects {@code selected} among them (nothing when null). */
    protected abstract void showNames(@NotNull List<String> shown, @Nullable String selected);

    /** The selected name as shown, null when nothing is selected. */
    @Nullable
    protected abstract String getShownSelection();

    /** Makes the control show fewer names at once. */
    public abstract void setCompact(boolean compact);

    @NotNull
    protected final Composite getPanel() {
        return panel;
    }

    @NotNull
    public Control getControl() {
        return panel;
    }

    protected final void setNames(@NotNull List<String> names, @Nullable String selected) {
        this.names.clear();
        this.names.addAll(names);
        changed = false;
        showFiltered(selected);
    }

    /** Subclasses call this when the user chose another name. */
    protected final void selectionChanged() {
        changed = true;
    }

    /** Whether the user chose another name since the names were set. */
    public boolean hasChanges() {
        return changed;
    }

    /** Shows only the names that contain the field's text (ignoring case). */
    public void applyFilter(@NotNull FilterField field) {
        field.addListener(text -> {
            filter = text.toLowerCase(Locale.ROOT);
            showFiltered(getShownSelection());
        });
    }

    /** With {@code enabled}, filtering selects the first name left when the selected one is filtered out. */
    public void setAutoFetch(boolean enabled) {
        autoSelect = enabled;
    }

    private void showFiltered(@Nullable String selected) {
        List<String> shown = new ArrayList<>();
        for (String name : names) {
            if (name.toLowerCase(Locale.ROOT).contains(filter)) {
                shown.add(name);
            }
        }
        if (autoSelect && !shown.contains(selected) && !shown.isEmpty()) {
            selected = shown.get(0);
        }
        showNames(shown, shown.contains(selected) ? selected : null);
    }
}
