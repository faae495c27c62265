/*
 * Builds a two-column preferences panel with a tab-size spinner and a whitespace check box, plus a
 * line-numbers check box only when built in. It then copies those values between the widgets and
 * the textEditor.* settings. createPanel must run before load, store or applyTheme, because the
 * widget fields stay null until then. applyTheme hands the preferences to each check box that
 * exists.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.jetbrains.annotations.NotNull;

// the text-editor page of the preferences: tab width, whitespace and line numbers of the built-in editors
public final class TextEditorsPage implements PreferencesPage {

    private final String title;
    private final boolean builtIn;
    /**
     * Set by createPanel and null before it runs.
     */
    private Spinner tabSize;
    private OptionCheckBox whitespaceCheck;
    /**
     * Stays null unless builtIn, which is why every use checks for null.
     */
    private OptionCheckBox lineNumbersCheck;

    public TextEditorsPage(@NotNull String title, boolean builtIn, @NotNull UiContext uiContext) {
        this.title = title;
        this.builtIn = builtIn;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        Composite panel = LayoutUtil.createComposite(parent);
        panel.setLayout(new GridLayout(2, false));
        ControlFactory.createLabel("Tab size:", null, panel);
        tabSize = new Spinner(panel, SWT.BORDER);
        // Selection 4, range 1 to 16, no decimal digits, step 1, page step 4.
        tabSize.setValues(4, 1, 16, 0, 1, 4);
        whitespaceCheck = new OptionCheckBox("Show whitespace", panel);
        // Spans both grid columns so that the check box sits on its own row.
        whitespaceCheck.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        if (builtIn) {
            lineNumbersCheck = new OptionCheckBox("Show line numbers", panel);
            lineNumbersCheck.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        return panel;
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
        whitespaceCheck.apply(prefs);
        if (lineNumbersCheck != null) {
            lineNumbersCheck.apply(prefs);
        }
    }

    public void load(@NotNull SettingsStore settings) {
        tabSize.setSelection(settings.getInt("textEditor.tabSize", 4));
        whitespaceCheck.setValue(settings.getBoolean("textEditor.showWhitespace", false));
        if (lineNumbersCheck != null) {
            // Line numbers default to shown; whitespace defaults to hidden.
            lineNumbersCheck.setValue(settings.getBoolean("textEditor.showLineNumbers", true));
        }
    }

    public void store(@NotNull SettingsStore settings) {
        settings.setInt("textEditor.tabSize", tabSize.getSelection());
        settings.setBoolean("textEditor.showWhitespace", whitespaceCheck.getValue());
        if (lineNumbersCheck != null) {
            // Not written when the check box is absent, so a value stored by a built-in page stays
            // as it is.
            settings.setBoolean("textEditor.showLineNumbers", lineNumbersCheck.getValue());
        }
    }
}
