package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.ApplicationInfo;
import norterex.SettingsStore;
import norterex.ViewSettings;

// the program-wide services kept in the settings directory: the global settings and the statistics bookkeeping
public final class CoreServices {

    private final GlobalSettings globalSettings;
    private final ApplicationInfo applicationInfo;

    public CoreServices(@NotNull Path settingsDirectory) {
        this.globalSettings = new GlobalSettings(new SettingsStore(new ViewSettings(settingsDirectory.resolve("settings.properties"))));
        this.applicationInfo = new ApplicationInfo(settingsDirectory.resolve("application.properties"));
    }

    @NotNull
    public GlobalSettings getGlobalSettings() {
        return globalSettings;
    }

    @NotNull
    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }
}
