package com.miratra.norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import norterex.Settings;

// where the user's and the system's git configuration live
final class ApplicationContext {

    static final class ConfigFile {
        private final File file;

        ConfigFile(@NotNull File file) {
            this.file = file;
        }

        @NotNull
        File getFile() {
            return file;
        }
    }

    static final class GlobalSettings {
        // the user's global git config: $GIT_CONFIG_GLOBAL, else ~/.gitconfig
        @NotNull
        ConfigFile getUserConfig() {
            String global = System.getenv("GIT_CONFIG_GLOBAL");
            return new ConfigFile(global != null && !global.isEmpty() ? new File(global) : new File(Settings.homeDir, ".gitconfig"));
        }

        // the system-wide git config: $GIT_CONFIG_SYSTEM, else /etc/gitconfig
        @NotNull
        ConfigFile getSystemConfig() {
            String system = System.getenv("GIT_CONFIG_SYSTEM");
            return new ConfigFile(new File(system != null && !system.isEmpty() ? system : "/etc/gitconfig"));
        }
    }

    private final GlobalSettings globalSettings = new GlobalSettings();

    @NotNull
    GlobalSettings getGlobalSettings() {
        return globalSettings;
    }
}
