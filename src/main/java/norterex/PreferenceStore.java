package norterex;

import org.jetbrains.annotations.NotNull;

/** The user's preferences, which tell listeners when a key changes. */
public interface PreferenceStore {
    /**
     * Listeners register per key, while removal takes a listener off all its keys at once.
     */
    void addListener(@NotNull String key, @NotNull PreferenceListener listener);

    void removeListener(@NotNull PreferenceListener listener);
}
