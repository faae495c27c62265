package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class AppDirectories {
    public static final AppDirectories INSTANCE = new AppDirectories();

    private AppDirectories() {
    }

    /** Same as {@link #getConfigDirectory()}, for code that is handed the directories. */
    @NotNull
    public Path getSettingsDir() {
        return getConfigDirectory();
    }

    /**
     * The directory of the program's settings.
     */
    @NotNull
    public static Path getConfigDirectory() {
        return Settings.getSettingsDirectory();
    }
}
