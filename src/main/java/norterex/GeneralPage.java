/*
 * Preferences page with three check boxes for start-up behaviour. createPanel builds the boxes and
 * must run before applyTheme, load or store, all of which use them. load copies StartupPreferences
 * into the boxes and store copies the boxes back.
 */
package norterex;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

// the General page of the preferences: what happens at start
public final class GeneralPage implements PreferencesPage {

    private OptionCheckBox reopenCheck;
    private OptionCheckBox welcomeCheck;
    private OptionCheckBox logWindowCheck;

    @Override
    public String getTitle() {
        return "General";
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        Composite panel = LayoutUtil.createComposite(parent);
        panel.setLayout(new GridLayout(1, false));
        reopenCheck = new OptionCheckBox("Reopen last used repositories on start", panel);
        welcomeCheck = new OptionCheckBox("Show the welcome dialog on start", panel);
        logWindowCheck = new OptionCheckBox("Prefer the Log window over the main window", panel);
        return panel;
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
        // Hands the preference store to each box in turn.
        reopenCheck.apply(prefs);
        welcomeCheck.apply(prefs);
        logWindowCheck.apply(prefs);
    }

    public void load(@NotNull StartupPreferences settings) {
        reopenCheck.setValue(settings.getReopenLastUsedRepositories());
        welcomeCheck.setValue(settings.getShowWelcomeDialog());
        logWindowCheck.setValue(settings.isPreferLogWindow());
    }

    public void store(@NotNull StartupPreferences settings) {
        settings.setReopenLastUsedRepositories(reopenCheck.getValue());
        settings.setShowWelcomeDialog(welcomeCheck.getValue());
        // Written only when the box differs from the stored value, and only then is the automatic
        // choice cleared. Saving with the box untouched leaves the automatic setting as it was.
        if (logWindowCheck.getValue() != settings.isPreferLogWindow()) {
            settings.setPreferLogWindow(logWindowCheck.getValue());
            // chosen by the user now, no longer decided automatically
            settings.setPreferLogWindowAuto(false);
        }
    }
}
