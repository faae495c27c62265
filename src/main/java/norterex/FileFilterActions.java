/*
 * Builds the toggle actions that flip one file-state visibility option each in the WatchManager.
 * Each action takes its starting check mark from the option, then registers a listener on the
 * options that keeps the check mark in step and passes the whole shown set on to the ChangeModel.
 * An action is enabled only while the scope has a context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** The toggles Show Untracked / Ignored / Unchanged Files: whether the Changes list shows the files in that state too. */
public final class FileFilterActions {
    private FileFilterActions() {
    }

    @NotNull
    public static ActionBase untracked(@NotNull WatchManager options, @NotNull ActionScope scope, @NotNull ChangeModel changes) {
        return create("Show Untracked Files", ActionIds.SHOW_UNTRACKED, options, scope, changes);
    }

    @NotNull
    public static ActionBase ignored(@NotNull WatchManager options, @NotNull ActionScope scope, @NotNull ChangeModel changes) {
        return create("Show Ignored Files", ActionIds.SHOW_IGNORED, options, scope, changes);
    }

    @NotNull
    public static ActionBase unchanged(@NotNull WatchManager options, @NotNull ActionScope scope, @NotNull ChangeModel changes) {
        return create("Show Unchanged Files", ActionIds.SHOW_UNCHANGED, options, scope, changes);
    }

    @NotNull
    private static ActionBase create(@NotNull String text, @NotNull ActionId option, @NotNull WatchManager options, @NotNull ActionScope scope,
                                     @NotNull ChangeModel changes) {
        final ActionBase action = new ActionBase(text) {
            @Override
            protected boolean isEnabledNow() {
                return scope.getContext() != null;
            }

            @Override
            protected void perform() {
                // Only the option is flipped here; the check mark and the Changes list follow
                // through the listener registered below.
                options.setShown(option, !options.isShown(option));
            }
        };
        action.setToggle(true);
        // The starting state, set before any listener call has happened.
        action.setChecked(options.isShown(option));
        options.addListener(() -> {
            action.setChecked(options.isShown(option));
            // Passes every shown state, not just this action's option, so the ChangeModel matches
            // the options whichever toggle changed them.
            changes.setShownFiles(options.getShown());
        });
        return action;
    }
}
