package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shared texts of the commit dialogs.
 */
public final class Dialogs {

    private Dialogs() {
    }

    /** The title of the dialogs the commit shows. */
    @NotNull
    public static String defaultOwner() {
        return "Commit";
    }
}
