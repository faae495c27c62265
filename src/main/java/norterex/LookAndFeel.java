/*
 * Reads and writes the theme under the settings key "lookAndFeel.theme"; getTheme falls back to
 * "system", the first entry of THEMES, when nothing is stored, and LookAndFeelPage relies on the
 * order of THEMES matching its labels.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// the chosen theme of the program: system, light or dark
public final class LookAndFeel {

    public static final String[] THEMES = {"system", "light", "dark"};

    private final ViewSettings settings;

    public LookAndFeel(@NotNull ViewSettings settings) {
        this.settings = settings;
    }

    @NotNull
    public String getTheme() {
        return settings.getString("lookAndFeel.theme", THEMES[0]);
    }

    public void setTheme(@NotNull String theme) {
        settings.setString("lookAndFeel.theme", theme);
    }
}
