package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

// told which of the settings it subscribed to have changed
public interface SettingsListener {

    void settingsChanged(@NotNull Set<String> keys);
}
