package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Told which preference keys changed. */
public interface PreferenceListener {
    /**
     * One call may carry several keys.
     */
    void preferencesChanged(@NotNull Set<String> keys);
}
