package norterex;

/**
 * The number of file icons in the "files" image strip.
 */
public final class SettingsProvider2 {
    private SettingsProvider2() {
    }

    public static int getSettings() {
        return 1;
    }
}
