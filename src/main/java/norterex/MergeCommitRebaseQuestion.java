/*
 * PullCommand shows this question when a merge commit lies among the commits a pull would rebase.
 * createDialog builds a confirm dialog that names that commit and offers Merge and Rebase buttons.
 * PullCommand then maps the numeric answer from the inherited ask to a pull strategy.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MergeCommitRebaseQuestion extends OptionHandler {
  final CommitId commit;
  final UiContext context;

  MergeCommitRebaseQuestion(CommitId commit, UiContext context) {
    this.commit = commit;
    this.context = context;
  }

  @Override
  @NotNull
  protected OptionPage createDialog() {
    return new ConfirmDialog2(
        "sgPullMergeInsteadOfRebase",
        PullMessages.getMergeInsteadOfRebaseTitle(),
        "Do you want to merge your local changes instead of rebasing?",
        "Amongst the changes to rebase there is merge-commit " + RevisionLabels.format(commit)
            + ". Rebasing merge-commits can easily cause troubles.",
        "Merge",
        "Rebase",
        true,
        true,
        context);
  }
}
