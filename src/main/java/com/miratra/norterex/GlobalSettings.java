package com.miratra.norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import norterex.BooleanSetting;
import norterex.SettingsStore;

// the program-wide settings (those of the Preferences dialog), kept in the settings store
public final class GlobalSettings {

    private final SettingsStore store;

    public GlobalSettings(@NotNull SettingsStore store) {
        this.store = store;
    }

    // whether usage statistics include the details of the environment (OS and Java versions, memory)
    @NotNull
    public BooleanSetting getStatistics() {
        return new BooleanSetting("statistics.environment", true, store);
    }

    public boolean isUsageStatsEnabled() {
        return store.getBoolean("statistics.usage", false);
    }

    public void setUsageStatsEnabled(boolean enabled) {
        store.setBoolean("statistics.usage", enabled);
    }

    // the installation's random statistics id, made at its first use
    @NotNull
    public synchronized String getStatsId() {
        String id = store.getString("statistics.id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.setString("statistics.id", id);
        }
        return id;
    }
}
