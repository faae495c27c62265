package norterex;

import org.jetbrains.annotations.NotNull;

/** Runs an action on the selected files, asking first when it would open many windows. */
final class ActionLauncher {
    /** Up to this many files the action runs without asking. */
    private static final int CONFIRM_ABOVE = 5;

    private ActionLauncher() {
    }

    /** Runs the action for {@code count} files; above {@link #CONFIRM_ABOVE} files only when the user confirms. */
    public static void confirmAndRun(int count, @NotNull String title, @NotNull String verb, @NotNull String okLabel,
                                     @NotNull Runnable action, @NotNull UiContext uiContext) {
        if (count <= CONFIRM_ABOVE) {
            action.run();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog("sgConfirmManyFiles", title, "Do you really want to " + verb + " " + count + " files?",
                "This opens a window for each file.", okLabel, false, uiContext);
        if (dialog.open() == OptionPage.OK) {
            action.run();
        }
    }
}
