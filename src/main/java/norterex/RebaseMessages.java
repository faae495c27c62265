/*
 * Supplies the fixed question, detail text and button label for confirming that a rebase should be
 * aborted.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of aborting a rebase.
 */
final class RebaseMessages {

    private RebaseMessages() {
    }

    @NotNull
    static String getAbortQuestion() {
        return "Do you want to abort the rebase?";
    }

    @NotNull
    static String getAbortDetail(@NotNull MenuItemNamer namer) {
        // The warning matches RebaseCommand.abortRebase, which runs `git rebase --abort`.
        return "Your working tree is in 'rebasing' state. You may abort it to get out of this state and freshly start over with the rebase afterwards."
               + "\n\nAborting will reset HEAD and the working tree to the state before the rebase (by invoking 'git rebase --abort')!";
    }

    @NotNull
    static String getAbortButton() {
        return "Abort Rebase";
    }
}
