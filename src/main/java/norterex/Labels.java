package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the rebase dialogs and commands.
 */
public final class Labels {

    private Labels() {
    }

    @NotNull
    public static String getTitle() {
        return "Rebase";
    }

    /** The subtitle of the interactive rebase. */
    @NotNull
    public static String get() {
        return "Interactive Rebase";
    }

    @NotNull
    public static String getContinueRebaseText() {
        return "The rebase is paused. Continuing applies the remaining commits on top of the current HEAD.";
    }

    @NotNull
    public static String actionName() {
        return "Rebase";
    }
}
