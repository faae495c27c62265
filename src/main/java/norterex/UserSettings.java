/*
 * Reads and writes the user's choices in a ViewSettings store under fixed keys, with every flag
 * off until set. Strings are read and written by any key; the avatar flag is reached through one
 * inner AvatarSettings object that shares the same store.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the user's choices kept across runs: UI language, privacy (crash reports, usage statistics, gravatar)
public final class UserSettings {

    /**
     * An inner class, so it works on the enclosing object's settings; getAvatarSettings always
     * hands out the same instance.
     */
    public final class AvatarSettings {
        public boolean isEnabled() {
            return settings.getBoolean("avatars.gravatar", false);
        }

        public void setEnabled(boolean enabled) {
            settings.setBoolean("avatars.gravatar", enabled);
        }
    }

    private final ViewSettings settings;
    private final AvatarSettings avatarSettings = new AvatarSettings();

    public UserSettings(@NotNull ViewSettings settings) {
        this.settings = settings;
    }

    @Nullable
    public String getString(@NotNull String key) {
        // The null default makes a key that was never set read as null.
        return settings.getString(key, null);
    }

    public void setString(@NotNull String key, @NotNull String value) {
        settings.setString(key, value);
    }

    public void remove(@NotNull String key) {
        settings.setString(key, null);
    }

    @NotNull
    public AvatarSettings getAvatarSettings() {
        return avatarSettings;
    }

    /**
     * Crash footprints and usage statistics are not sent unless the user has turned them on.
     */
    public boolean isSendCrashFootprints() {
        return settings.getBoolean("privacy.sendCrashFootprints", false);
    }

    public void setSendCrashFootprints(boolean send) {
        settings.setBoolean("privacy.sendCrashFootprints", send);
    }

    public boolean isSendUsageStats() {
        return settings.getBoolean("privacy.sendUsageStats", false);
    }

    public void setSendUsageStats(boolean send) {
        settings.setBoolean("privacy.sendUsageStats", send);
    }
}
