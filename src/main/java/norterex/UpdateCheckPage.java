/*
 * Builds a panel showing the installed version, an update-check box and, only when early access is
 * offered, a second box. load fills the boxes from settings, store writes them back, and
 * applyTheme hands the prefs to each box. createPanel must run first: the boxes are made there,
 * and the other methods use checkBox without a null check.
 */
package norterex;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

// the Updates page of the preferences: whether to look for new versions, early-access builds only for professional licences
public final class UpdateCheckPage implements PreferencesPage {

    private final boolean earlyAccessOffered;
    private final boolean earlyAccessDefault;
    private final boolean checkDefault;
    private final String version;
    private OptionCheckBox checkBox;
    private OptionCheckBox earlyAccessBox;

    public UpdateCheckPage(boolean earlyAccessOffered, boolean earlyAccessDefault, boolean checkDefault, @NotNull String version) {
        this.earlyAccessOffered = earlyAccessOffered;
        this.earlyAccessDefault = earlyAccessDefault;
        this.checkDefault = checkDefault;
        this.version = version;
    }

    @Override
    public String getTitle() {
        return "Updates";
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        Composite panel = LayoutUtil.createComposite(parent);
        panel.setLayout(new GridLayout(1, false));
        ControlFactory.createLabel("Installed version: " + version, null, panel);
        checkBox = new OptionCheckBox("Check for new versions", panel);
        if (earlyAccessOffered) {
            // When early access isn't offered, this box stays null. Its setting is then neither
            // read nor written, so a stored value is left as it is.
            earlyAccessBox = new OptionCheckBox("Include early-access builds", panel);
        }
        return panel;
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
        checkBox.apply(prefs);
        if (earlyAccessBox != null) {
            earlyAccessBox.apply(prefs);
        }
    }

    public void load(@NotNull SettingsStore settings) {
        // A missing key falls back to the default given to the constructor.
        checkBox.setValue(settings.getBoolean("updateCheck.enabled", checkDefault));
        if (earlyAccessBox != null) {
            earlyAccessBox.setValue(settings.getBoolean("updateCheck.earlyAccess", earlyAccessDefault));
        }
    }

    public void store(@NotNull SettingsStore settings) {
        settings.setBoolean("updateCheck.enabled", checkBox.getValue());
        if (earlyAccessBox != null) {
            settings.setBoolean("updateCheck.earlyAccess", earlyAccessBox.getValue());
        }
    }
}
