/*
 * Builds the preferences page where the user sets the external conflict-solver command and its
 * arguments. createPanel must run before load or store, since those read and write the two text
 * fields it creates. Settings are read under the conflictSolver.command and
 * conflictSolver.arguments keys.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

// the Conflict Solver page of the preferences: the external merge tool (empty: the built-in one)
public final class ConflictSolverPage implements PreferencesPage {

    /**
     * Placeholders passed to the external tool in this order; load falls back to them when no
     * arguments are stored.
     */
    static final String DEFAULT_ARGUMENTS = "${leftFile} ${baseFile} ${rightFile} ${mergedFile}";

    private final int width;
    private Text commandText;
    private Text argumentsText;

    public ConflictSolverPage(int width, @NotNull UiContext uiContext) {
        this.width = width;
    }

    @Override
    public String getTitle() {
        return "Conflict Solver";
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        Composite panel = LayoutUtil.createComposite(parent);
        panel.setLayout(new GridLayout(2, false));
        ControlFactory.createLabel("Command (empty: built-in conflict solver):", null, panel);
        commandText = new Text(panel, SWT.BORDER);
        ControlFactory.createLabel("Arguments:", null, panel);
        argumentsText = new Text(panel, SWT.BORDER);
        for (Text text : new Text[] {commandText, argumentsText}) {
            GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
            // Each field asks for half the page width as its preferred width, e.g. a width of 600
            // gives 300 pixels per field.
            data.widthHint = width / 2;
            text.setLayoutData(data);
        }
        return panel;
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
    }

    public void load(@NotNull SettingsStore settings) {
        // An empty default leaves the field blank, which means the built-in conflict solver.
        commandText.setText(settings.getString("conflictSolver.command", ""));
        argumentsText.setText(settings.getString("conflictSolver.arguments", DEFAULT_ARGUMENTS));
    }

    public void store(@NotNull SettingsStore settings) {
        String command = commandText.getText().trim();
        // A blank or whitespace-only command is stored as null rather than as an empty string.
        settings.setString("conflictSolver.command", command.isEmpty() ? null : command);
        // Arguments are stored trimmed even when empty, unlike the command.
        settings.setString("conflictSolver.arguments", argumentsText.getText().trim());
    }
}
