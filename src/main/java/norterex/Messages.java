package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the push actions and options.
 */
public final class Messages {

    private Messages() {
    }

    /** The title of the "Push up to this commit" dialogs. */
    @NotNull
    public static String current() {
        return "Push Commits";
    }

    @NotNull
    public static String getDefaultPushLabel() {
        return "Push the current branch only (instead of all matching branches)";
    }

    @NotNull
    public static String getPushText() {
        return "Push to Gerrit";
    }

    @NotNull
    public static String getPushDescription() {
        return "Push the current branch to Gerrit for review (refs/for/<branch>)";
    }
}
