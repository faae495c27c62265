package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The title of the commit dialogs and messages.
 */
final class CommitTitle {

    private CommitTitle() {
    }

    @NotNull
    static String get() {
        return "Commit";
    }
}
