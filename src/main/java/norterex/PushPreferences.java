package norterex;

import org.jetbrains.annotations.NotNull;

/** The push preferences that decide what may be pushed without further ado. */
public final class PushPreferences {
    private final boolean overwriteAllowed;

    public PushPreferences(boolean overwriteAllowed) {
        this.overwriteAllowed = overwriteAllowed;
    }

    /** Whether a remote branch may be replaced by a forced push (the preference named by {@link #overwriteOption()}). */
    public boolean canOverwrite() {
        return overwriteAllowed;
    }

    /** The title of push dialogs (and the preferences section of these options). */
    @NotNull
    public static String group() {
        return "Push";
    }

    @NotNull
    public static String overwriteOption() {
        return "Allow forced push";
    }
}
