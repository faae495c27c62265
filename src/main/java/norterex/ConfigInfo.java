package norterex;

import org.jetbrains.annotations.NotNull;

/** Where the user configures how files are compared (named in the descriptions of file states). */
final class ConfigInfo {
    private ConfigInfo() {
    }

    public static @NotNull String getFeatureName() {
        return "file compare";
    }

    public static @NotNull String getConfigurationPath() {
        return "Edit|Preferences, section Tools (Diff Tools).";
    }
}
