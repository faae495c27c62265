package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

// where the usage statistics are kept before they are sent
public final class UsageStatsFiles {

    private UsageStatsFiles() {
    }

    @NotNull
    public static Path resolve(@NotNull Path settingsDirectory) {
        return settingsDirectory.resolve("usage-statistics.txt");
    }
}
