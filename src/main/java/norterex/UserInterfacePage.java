package norterex;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the User Interface page of the preferences: the language of the program (taking effect at the next start)
public final class UserInterfacePage implements PreferencesPage {

    private static final String[] LABELS = {"System default", "English", "Chinese (中文)"};
    private static final Locale[] LOCALES = {null, Locale.ENGLISH, Locale.CHINESE};

    private Combo languageCombo;

    public UserInterfacePage(@NotNull UiContext uiContext) {
    }

    @Override
    public String getTitle() {
        return "User Interface";
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        Composite panel = LayoutUtil.createComposite(parent);
        panel.setLayout(new GridLayout(2, false));
        ControlFactory.createLabel("Language:", null, panel);
        languageCombo = new Combo(panel, SWT.READ_ONLY);
        languageCombo.setItems(LABELS);
        ControlFactory.createLabel("A changed language takes effect after a restart.", null, panel);
        return panel;
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
    }

    // the UI, colour and font settings are those of the program; the override is the language chosen before (null: the system's)
    public void load(@NotNull SettingsStore ui, @NotNull SettingsStore colors, @NotNull SettingsStore fonts, @Nullable Locale overrideLocale) {
        int index = 0;
        for (int i = 1; i < LOCALES.length; i++) {
            if (overrideLocale != null && LOCALES[i].getLanguage().equals(overrideLocale.getLanguage())) {
                index = i;
            }
        }
        languageCombo.select(index);
    }

    // hands the chosen language to the caller (which stores it and asks for a restart); whether the page changed anything else
    public boolean store(@NotNull SettingsStore ui, @NotNull SettingsStore colors, @NotNull SettingsStore fonts, @NotNull boolean[] dirtyFlags,
                         @NotNull UserSettings userSettings, @NotNull Locale[] overrideLocale) {
        int index = languageCombo.getSelectionIndex();
        overrideLocale[0] = index > 0 ? LOCALES[index] : null;
        return false;
    }
}
