package norterex;

import java.util.Locale;

public final class Platform {
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private Platform() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    /** Linux, macOS and the other Unix systems: where {@code ~} means the home directory. */
    public static boolean isUnixLike() {
        return !isWindows();
    }

    /**
     * Whether the window icons have the glass style (Windows Vista and later).
     */
    public static boolean isGlassStyle() {
        return isWindows();
    }

    /** Whether the program's icon lives in the task bar (the macOS dock) rather than in the system tray. */
    public static boolean usesTaskBar() {
        return isMac();
    }

    /** Whether a link right after a check box needs a gap (GTK and Windows draw the check box label up to its edge). */
    public static boolean needsLinkSpacer() {
        return !isMac();
    }

    /** Whether lists draw every other row in a second colour (as macOS lists do). */
    public static boolean hasStripedRows() {
        return isMac();
    }

    /** Whether a text field's content has to be selected by the program when a dialog opens (macOS does it itself). */
    public static boolean selectsAllOnOpen() {
        return !isMac();
    }
}
