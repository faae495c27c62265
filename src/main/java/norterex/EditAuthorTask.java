/*
 * Task that reads the author pair chosen in an EditAuthorDialog and runs an EditCommitAuthor
 * rewrite of the given outgoing commit through the contribution's git context, labelled "Edit
 * Author".
 */
package norterex;

class EditAuthorTask extends AbstractTask {

   final EditAuthorDialog dialog;
   final OutgoingCommitItem commit;

   final EditAuthorContribution contribution;

   EditAuthorTask(final EditAuthorContribution contribution, final EditAuthorDialog dialog, final OutgoingCommitItem commit) {
      super();
      this.contribution = contribution;
      this.dialog = dialog;
      this.commit = commit;
   }

   @Override
   protected void execute() {
      // Meaningful only after the dialog was confirmed, since the pair is stored by its okPressed;
      // the first and second elements become the two author strings.
      final ConfirmActionPair result = dialog.getAuthor();
      final EditCommitAuthor actionSetAuthor = new EditCommitAuthor(commit.getRepository(), commit.getCommitId(), (String) result.first, (String) result.second, contribution.settings, contribution.context.getFileHistory(), contribution.context.getUiContext());
      final ActionLabel label = new ActionLabel("Edit Author");
      contribution.context.getGitContext().run(actionSetAuthor, label);
   }

}
