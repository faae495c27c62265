/*
 * Static holder for the environment info, logger and app id passed to init, handed back unchanged
 * by the getters. init must run before any getter: getBuildNumber and getVersionName dereference
 * the stored environment, and the other getters return null until then.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ApplicationHolder {
    private static EnvironmentInfo environment;
    private static Logger theme;
    private static String appName;

    public static void init(@NotNull final EnvironmentInfo environment, @NotNull final Logger theme, @NotNull final String appName) {
        ApplicationHolder.environment = environment;
        ApplicationHolder.theme = theme;
        ApplicationHolder.appName = appName;
    }

    public static int getBuildNumber() {
        return ApplicationHolder.environment.getBuildNumber();
    }

    @NotNull
    public static String getVersionName() {
        return ApplicationHolder.environment.getVersionName();
    }

    @NotNull
    public static Logger getTheme() {
        return ApplicationHolder.theme;
    }

    @NotNull
    public static String getAppId() {
        return ApplicationHolder.appName;
    }
}
