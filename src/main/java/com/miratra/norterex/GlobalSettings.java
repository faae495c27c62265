package com.miratra.norterex;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import norterex.BooleanSetting;
import norterex.CommandSettings;
import norterex.GitExecutableSettings;
import norterex.ProxySettings;
import norterex.SettingsStore;
import norterex.StartupPreferences;
import norterex.UserSettings;
import norterex.ViewSettings;

// the program-wide settings (those of the Preferences dialog), kept in the settings store
public final class GlobalSettings {

    private final ViewSettings values;
    private final SettingsStore store;
    private final UserSettings userSettings;
    private final CommandSettings commandSettings;

    public GlobalSettings(@NotNull ViewSettings values, @NotNull UserSettings userSettings) {
        this.values = values;
        this.store = new SettingsStore(values);
        this.userSettings = userSettings;
        this.commandSettings = new CommandSettings(store);
    }

    // whether usage statistics include the details of the environment (OS and Java versions, memory)
    @NotNull
    public BooleanSetting getStatistics() {
        return new BooleanSetting("statistics.environment", true, store);
    }

    // the choice on the Privacy page
    public boolean isUsageStatsEnabled() {
        return userSettings.isSendUsageStats();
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

    // the General page: what happens at start
    @NotNull
    public StartupPreferences getGeneralSettings() {
        return new StartupPreferences(store);
    }

    // the Executables page: the configured git
    @NotNull
    public GitExecutableSettings getExecutableSettings() {
        return new GitExecutableSettings(values);
    }

    // the gits offered besides the configured one: those in the usual installation folders
    @NotNull
    public List<String> getExecutableDefaults() {
        return norterex.ExecutablesPage.findCommonLocations();
    }

    // the settings of the user interface, its colours and its fonts (one store, keys apart by their prefix)
    @NotNull
    public SettingsStore getUiSettings() {
        return store;
    }

    @NotNull
    public SettingsStore getColorSettings() {
        return store;
    }

    @NotNull
    public SettingsStore getFontSettings() {
        return store;
    }

    @NotNull
    public ProxySettings getProxySettings() {
        return new ProxySettings(store);
    }

    // the Text Editors, Spell Checking and Updates pages (keys apart by their prefix)
    @NotNull
    public SettingsStore getTextEditorSettings() {
        return store;
    }

    @NotNull
    public SettingsStore getSpellCheckSettings() {
        return store;
    }

    @NotNull
    public SettingsStore getUpdateCheckSettings() {
        return store;
    }

    // what connection checks of the preferences keep
    @NotNull
    public SettingsStore getCredentialStore() {
        return store;
    }

    // the Commands, Background Commands, Refresh and Compare pages
    @NotNull
    public CommandSettings getCommandSettings() {
        return commandSettings;
    }
}
