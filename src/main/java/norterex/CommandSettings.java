/*
 * Gives typed access to boolean and int settings in one settings store: each getter reads a fixed
 * key with its default, and each setter writes the same key. The nested GcSettings and
 * PushSettings, like the stash and compare settings, are built once in the constructor over the
 * same store, so their getters hand out shared objects and every change lands in that one store.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// the settings of the Preferences pages Commands, Background Commands and Refresh, kept in the settings store
public final class CommandSettings {

    /**
     * Also returned whole by getConflictSolverSettings, so those callers read and write this same
     * store.
     */
    private final SettingsStore store;
    private final StashSettings stashSettings;
    private final CompareSettings compareSettings;
    private final GcSettings gcSettings;
    private final PushSettings pushSettings;

    public CommandSettings(@NotNull SettingsStore store) {
        this.store = store;
        this.stashSettings = new StashSettings(store);
        this.gcSettings = new GcSettings(store);
        this.pushSettings = new PushSettings(store);
        this.compareSettings = new CompareSettings(store);
    }

    // Commands page
    public boolean getAutoTrack() {
        // Defaults to true, so a store without this key reports auto-tracking as on.
        return store.getBoolean("commands.push.autoTrack", true);
    }

    public void setAutoTrack(boolean value) {
        store.setBoolean("commands.push.autoTrack", value);
    }

    public boolean getPushTags() {
        return store.getBoolean("commands.push.tags", false);
    }

    public void setPushTags(boolean value) {
        store.setBoolean("commands.push.tags", value);
    }

    public boolean getDefaultPush() {
        // Defaults to false, like commands.push.tags above.
        return store.getBoolean("commands.push.default", false);
    }

    public void setDefaultPush(boolean value) {
        store.setBoolean("commands.push.default", value);
    }

    @NotNull
    public PushSettings getPushSettings() {
        return pushSettings;
    }

    @NotNull
    public StashSettings getStashSettings() {
        return stashSettings;
    }

    // Background Commands page: refresh of local changes, fetch of remote changes (background fetch)
    public boolean getLocalChanges() {
        // Defaults to true, while the background fetch flag below defaults to false.
        return store.getBoolean("background.localChanges", true);
    }

    public void setLocalChanges(boolean value) {
        store.setBoolean("background.localChanges", value);
    }

    public boolean getRemoteChanges() {
        return store.getBoolean("background.fetch", false);
    }

    public void setRemoteChanges(boolean value) {
        store.setBoolean("background.fetch", value);
    }

    public void setBackgroundFetchEnabled(boolean enabled) {
        // Writes the same background.fetch key as setRemoteChanges, so both setters change one
        // value.
        setRemoteChanges(enabled);
    }

    public boolean getFavoriteRepos() {
        // Its key sits below background.fetch but is read on its own, so it keeps its value while
        // background fetch is turned off.
        return store.getBoolean("background.fetch.favoritesOnly", false);
    }

    public void setFavoriteRepos(boolean value) {
        store.setBoolean("background.fetch.favoritesOnly", value);
    }

    public boolean getOpenIdle() {
        // Defaults to true, unlike the favorites-only flag above.
        return store.getBoolean("background.fetch.openIdle", true);
    }

    public void setOpenIdle(boolean value) {
        store.setBoolean("background.fetch.openIdle", value);
    }

    @NotNull
    public GcSettings getGcSettings() {
        return gcSettings;
    }

    // Refresh page
    public boolean getRenameDetect() {
        // Each refresh flag defaults to true except refresh.eolOnlyChanges, which defaults to
        // false.
        return store.getBoolean("refresh.detectRenames", true);
    }

    public void setRenameDetect(boolean value) {
        store.setBoolean("refresh.detectRenames", value);
    }

    public boolean getUntrackedRename() {
        return store.getBoolean("refresh.detectUntrackedRenames", true);
    }

    public void setUntrackedRename(boolean value) {
        store.setBoolean("refresh.detectUntrackedRenames", value);
    }

    public boolean getSlowRename() {
        return store.getBoolean("refresh.warnSlowRenameDetection", true);
    }

    public void setSlowRename(boolean value) {
        store.setBoolean("refresh.warnSlowRenameDetection", value);
    }

    public boolean getEolOnly() {
        return store.getBoolean("refresh.eolOnlyChanges", false);
    }

    public void setEolOnly(boolean value) {
        store.setBoolean("refresh.eolOnlyChanges", value);
    }

    public boolean getRefreshInBackground() {
        return store.getBoolean("refresh.inBackground", true);
    }

    public void setRefreshInBackground(boolean value) {
        store.setBoolean("refresh.inBackground", value);
    }

    // the Conflict Solver page (keys "conflictSolver.*")
    @NotNull
    public SettingsStore getConflictSolverSettings() {
        // Returns the shared store itself, so writes through it can reach any key, not only the
        // conflictSolver ones.
        return store;
    }

    // Compare page
    @NotNull
    public CompareSettings getCompareSettings() {
        return compareSettings;
    }

    // git gc run while idle: 0 never, else the level of the pruning
    public static final class GcSettings {

        private final SettingsStore store;

        GcSettings(@NotNull SettingsStore store) {
            this.store = store;
        }

        public int getLevel() {
            // With no stored level this gives 0; any other int is passed through without a range
            // check.
            return store.getInt("background.gc.level", 0);
        }

        public void setLevel(int level) {
            store.setInt("background.gc.level", level);
        }
    }

    // whether a push may replace remote commits (see PushPreferences)
    public static final class PushSettings {

        private final SettingsStore store;

        PushSettings(@NotNull SettingsStore store) {
            this.store = store;
        }

        public boolean isAllowForcedPush() {
            // Defaults to false, so forced push stays off until it is set.
            return store.getBoolean("commands.push.allowForced", false);
        }

        public void setAllowForcedPush(boolean value) {
            store.setBoolean("commands.push.allowForced", value);
        }

        @NotNull
        public PushPreferences toPreferences() {
            // Reads the flag at call time; the preferences receive a plain boolean and so don't
            // follow later changes to the store.
            return new PushPreferences(isAllowForcedPush());
        }
    }
}
