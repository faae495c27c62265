/*
 * Builds a two-column grid with one label and command field per compare mode, then loads the
 * commands from CompareSettings and saves them back. The fields line up with modes by index, so
 * createControl must run before load or save. Before it runs the field list is empty, and both
 * methods do nothing.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/** Edits the external tool command of each compare mode; an empty command means the built-in tool. */
final class ComparePanel {
    private final @NotNull UiContext uiContext;
    private final int width;
    private final @NotNull List<CompareMode> modes;
    /**
     * Filled by createControl in the order of modes, so index i holds the command for
     * modes.get(i).
     */
    private final List<Text> commandFields = new ArrayList<>();

    ComparePanel(@NotNull UiContext uiContext, int width, @NotNull List<CompareMode> modes) {
        this.uiContext = uiContext;
        this.width = width;
        this.modes = modes;
    }

    public @NotNull Control createControl(@NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        for (CompareMode mode : modes) {
            Label label = new Label(panel, SWT.NONE);
            label.setText(mode.getLabel() + " command:");
            Text command = new Text(panel, SWT.BORDER | SWT.SINGLE);
            // The placeholder shows only while the field is empty, and an empty field is how the
            // built-in tool is chosen.
            command.setMessage("(built-in)");
            GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
            // At least 200 pixels, otherwise half the given width; for example, a width of 600
            // gives 300.
            data.widthHint = Math.max(200, width / 2);
            command.setLayoutData(data);
            commandFields.add(command);
        }
        Label hint = new Label(panel, SWT.WRAP);
        hint.setText("Leave a command empty to use the built-in tool; ${leftFile} and ${rightFile} stand for the files compared.");
        // Spans both columns so that the hint sits below all the label and field pairs.
        GridData hintData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
        hintData.widthHint = Math.max(200, width);
        hint.setLayoutData(hintData);
        return panel;
    }

    /** Registers the panel's buttons with the store (it has none: text fields only). */
    public void applyTo(@NotNull PrefStore store) {
    }

    public void load(@NotNull CompareSettings settings) {
        for (int i = 0; i < commandFields.size(); i++) {
            String command = settings.getCommand(modes.get(i));
            // A mode with no stored command gets an empty field, which shows the placeholder.
            commandFields.get(i).setText(command != null ? command : "");
        }
    }

    public void save(@NotNull CompareSettings settings) {
        for (int i = 0; i < commandFields.size(); i++) {
            // The raw text is passed on; CompareSettings trims it and stores null for blank text,
            // which means the built-in tool.
            settings.setCommand(modes.get(i), commandFields.get(i).getText());
        }
    }
}
