package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class AppDirectories {
    private AppDirectories() {
    }

    /**
     * The directory of the program's settings.
     */
    @NotNull
    public static Path getConfigDirectory() {
        return Settings.getSettingsDirectory();
    }
}
