package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.ApplicationInfo;
import norterex.UserSettings;
import norterex.ViewSettings;

// the program-wide services kept in the settings directory: the global settings and the statistics bookkeeping
public final class CoreServices {

    private final ViewSettings settings;
    private final UserSettings userSettings;
    private final GlobalSettings globalSettings;
    private final ApplicationInfo applicationInfo;

    public CoreServices(@NotNull Path settingsDirectory) {
        this.settings = new ViewSettings(settingsDirectory.resolve("settings.properties"));
        this.userSettings = new UserSettings(settings);
        this.globalSettings = new GlobalSettings(settings, userSettings);
        this.applicationInfo = new ApplicationInfo(settingsDirectory.resolve("application.properties"));
    }

    // the program's settings file, shared by the global and user settings and the windows
    @NotNull
    public ViewSettings getSettings() {
        return settings;
    }

    @NotNull
    public GlobalSettings getGlobalSettings() {
        return globalSettings;
    }

    @NotNull
    public UserSettings getUserSettings() {
        return userSettings;
    }

    @NotNull
    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }
}
