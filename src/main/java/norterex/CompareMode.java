package norterex;

import org.jetbrains.annotations.NotNull;

/** A use of an external tool the Compare preferences configure (file compare, conflict solving). */
public final class CompareMode {
    private final @NotNull String key;
    private final @NotNull String label;

    public CompareMode(@NotNull String key, @NotNull String label) {
        this.key = key;
        this.label = label;
    }

    /** The settings key of the mode's tool command. */
    public @NotNull String getKey() {
        return key;
    }

    public @NotNull String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
