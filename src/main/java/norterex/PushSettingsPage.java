/*
 * A preferences section with one checkbox for whether forced pushes are allowed, labelled with the
 * option name from PushPreferences. createPanel builds the checkbox and must run first, since the
 * other methods use the field it assigns; loadSettings and saveSettings copy the flag between the
 * checkbox and the push settings.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/** The section of the Commands preferences that says whether a push may replace remote commits. */
final class PushSettingsPage {
    private OptionCheckBox forcedPushCheck;

    @NotNull
    public String getTitle() {
        return "Forced Push";
    }

    @NotNull
    public FileChooserBinder createPanel(@NotNull Composite composite) {
        forcedPushCheck = new OptionCheckBox(PushPreferences.overwriteOption(), composite);
        FileChooserBinder binder = new FileChooserBinder(composite);
        binder.beginGroup();
        // Puts the checkbox in column 0 of the binder's current row, inside a group.
        binder.add(forcedPushCheck, binder.currentRow(), 0);
        binder.endGroup();
        return binder;
    }

    public void applyTheme(@NotNull PrefStore prefs) {
        forcedPushCheck.bind(prefs);
    }

    public void loadSettings(@NotNull CommandSettings.PushSettings settings) {
        forcedPushCheck.setSelected(settings.isAllowForcedPush());
    }

    public void saveSettings(@NotNull CommandSettings.PushSettings settings) {
        settings.setAllowForcedPush(forcedPushCheck.isSelected());
    }
}
