/*
 * The question RebaseContinueAction asks when untracked files exist: keep them in the working tree
 * or include them in the rebased commit. The dialog is built on the action's UI context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UntrackedFilesQuestion extends OptionHandler {

    final RebaseContinueAction parent;

    UntrackedFilesQuestion(RebaseContinueAction action) {
        this.parent = action;
    }

    @Override
    @NotNull
    protected ConfirmDialog2 createDialog() {
        // RebaseContinueAction maps the answer from ask to its preserveUntracked flag and throws
        // on any other answer.
        return new ConfirmDialog2("sgRebaseContinuePreserveUntrackedFiles", Labels.getTitle(), "Do you want to preserve untracked files in your working tree?",
                "Your working tree contains untracked files. You may either choose to preserve them in the working tree or include them for the rebased commit.",
                "Preserve", "Commit", true, false, this.parent.reporter);
    }
}
