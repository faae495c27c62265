package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's choices for stashing around operations: stash automatically without asking, and include untracked files;
 * kept in the settings store (the Commands page of the Preferences) when there is one.
 */
public final class StashSettings {
    @Nullable
    private final SettingsStore store;
    private boolean autoStash;
    private boolean includeUntracked;

    public StashSettings() {
        this.store = null;
    }

    public StashSettings(@NotNull SettingsStore store) {
        this.store = store;
    }

    public boolean isAutoStash() {
        return store != null ? store.getBoolean("commands.stash.auto", false) : autoStash;
    }

    public void setAutoStash(boolean autoStash) {
        this.autoStash = autoStash;
        if (store != null) {
            store.setBoolean("commands.stash.auto", autoStash);
        }
    }

    public boolean isIncludeUntracked() {
        return store != null ? store.getBoolean("commands.stash.untracked", false) : includeUntracked;
    }

    public void setIncludeUntracked(boolean includeUntracked) {
        this.includeUntracked = includeUntracked;
        if (store != null) {
            store.setBoolean("commands.stash.untracked", includeUntracked);
        }
    }
}
