/*
 * Asks the user to confirm before an action rewrites a commit that may already be pushed,
 * returning true only on confirmation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks before an action rewrites a commit that may already be published.
 */
final class ConfirmHelper {

    private ConfirmHelper() {
    }

    static boolean confirm(@NotNull String actionName, @NotNull Object commit, @NotNull UiContext ui) {
        // The action name serves as both the dialog title and the confirming button's label, and
        // the question is marked dangerous so it shows a warning and defaults to Cancel.
        return MessageBox.confirm("sgHistoryRewritePublished", actionName, "Do you want to rewrite a commit which may already have been pushed?",
                                  "Rewriting it creates new commits for it and all commits on top of it. If others already have the commit, you will have to force-push, which affects their work.",
                                  actionName, true, ui);
    }
}
