package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// opens the Preferences dialog at one of its pages (a PreferencesPage id such as EXECUTABLE)
public interface PreferencesOpener {
    /**
     * uiContext may be null.
     */
    void show(@NotNull String page, @Nullable UiContext uiContext);
}
