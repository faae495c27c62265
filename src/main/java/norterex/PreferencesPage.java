package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

// a page of the Preferences dialog
public interface PreferencesPage {

    // the id of the page with the Git and Mercurial executables
    String EXECUTABLE = "executables";

    String getTitle();

    @NotNull
    Control createPanel(@NotNull Composite parent);

    // the page's buttons and check boxes take part in the dialog's mnemonics
    void applyTheme(@NotNull PrefStore prefs);
}
