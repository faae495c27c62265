/*
 * The Spell Checking preferences page: a checkbox for on and off and a text field for the
 * language. createPanel must run before applyTheme, load and store, since they use the controls it
 * creates. load and store copy the two values between the controls and the spellCheck.* keys of a
 * SettingsStore.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

// the Spell Checking page of the preferences: on or off, and the dictionary's language
public final class SpellCheckPage implements PreferencesPage {

    private OptionCheckBox enabledCheck;
    private Text languageText;

    public SpellCheckPage(@NotNull UiContext uiContext) {
    }

    @Override
    public String getTitle() {
        return "Spell Checking";
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        Composite panel = LayoutUtil.createComposite(parent);
        panel.setLayout(new GridLayout(2, false));
        enabledCheck = new OptionCheckBox("Check spelling of commit messages", panel);
        // The checkbox spans both grid columns, so the label and the text field share the row
        // below it.
        enabledCheck.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        ControlFactory.createLabel("Language:", null, panel);
        languageText = new Text(panel, SWT.BORDER);
        languageText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return panel;
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
        enabledCheck.apply(prefs);
    }

    public void load(@NotNull SettingsStore settings) {
        // With no stored values, spell checking starts on and the language is "en".
        enabledCheck.setValue(settings.getBoolean("spellCheck.enabled", true));
        languageText.setText(settings.getString("spellCheck.language", "en"));
    }

    public void store(@NotNull SettingsStore settings) {
        settings.setBoolean("spellCheck.enabled", enabledCheck.getValue());
        // The language is trimmed, so "  de " is stored as "de", and a blank field is stored as
        // null rather than as an empty string.
        settings.setString("spellCheck.language", languageText.getText().trim().isEmpty() ? null : languageText.getText().trim());
    }
}
