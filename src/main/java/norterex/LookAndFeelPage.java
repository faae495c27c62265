/*
 * Shows the theme as a read-only combo in which item i is the label for LookAndFeel.THEMES[i].
 * load selects the stored theme's item and store writes back the theme of the selected item.
 * createPanel must run before load or store, since both use the combo it creates.
 */
package norterex;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

// the Look & Feel page of the preferences: the theme (taking effect for new windows)
public final class LookAndFeelPage implements PreferencesPage {

    private static final String[] LABELS = {"System default", "Light", "Dark"};

    private Combo themeCombo;

    public LookAndFeelPage(int width, @NotNull TaskRunner taskRunner, @NotNull UiContext uiContext) {
    }

    @Override
    public String getTitle() {
        return "Look & Feel";
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        Composite panel = LayoutUtil.createComposite(parent);
        panel.setLayout(new GridLayout(2, false));
        ControlFactory.createLabel("Theme:", null, panel);
        themeCombo = new Combo(panel, SWT.READ_ONLY);
        themeCombo.setItems(LABELS);
        return panel;
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
    }

    public void load(@NotNull LookAndFeel lookAndFeel) {
        // An unknown stored theme gives indexOf -1, which Math.max turns into 0, so "System
        // default" is selected.
        themeCombo.select(Math.max(0, Arrays.asList(LookAndFeel.THEMES).indexOf(lookAndFeel.getTheme())));
    }

    public void store(@NotNull LookAndFeel lookAndFeel) {
        // With no item selected, getSelectionIndex returns -1; Math.max maps it to index 0, so
        // "system" is stored.
        lookAndFeel.setTheme(LookAndFeel.THEMES[Math.max(0, themeCombo.getSelectionIndex())]);
    }
}
