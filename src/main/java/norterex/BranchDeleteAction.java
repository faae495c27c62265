/*
 * Drives deletion of the branches or tags selected in the UI. isVisible and isEnabled gate the
 * action on the kind of selection, and perform sends it either to a tag confirmation or to one of
 * three branch confirmations. Branch items are sorted into groups in a fixed order: SVN-mapped
 * remote branches, then deletable remote branches, then local branches. Only the first non-empty
 * group is handled. Each confirm method builds the prompt text, picks a 'Single' or 'Multiple'
 * dialog name from the list size, and passes the refs to a dialog or task that runs the git
 * operation.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchDeleteAction extends AbstractAbortAction {

   /**
    * Read by confirmRemoteDelete and by LocalBranchDeleteDialog when they set up a remote-delete
    * checkbox; the default of false leaves that option unticked.
    */
   static final BooleanProp preselectDeleteFromRemote = new @QPropDescB(
      key = "branches.delete.preselectDeleteFromRemote",
      desc = "When deleting a branch or tag, a confirmation dialog is shown. This option defines whether the 'Delete from remote' option will be preselected.",
      def = false,
      needsRestart = false
   ) DeletePreselectProp();
   private final RefModel refModel;

   /**
    * Builds the restore warning for the local-delete hint; the stronger wording is used when any
    * selected branch has unpushed commits.
    */
   private static String describeRestoreRisk(boolean unpushedWarning) {
      StringBuilder sb = new StringBuilder();
      if(unpushedWarning) {
         sb.append("You may lose unpushed changes or it might be complicated to restore the branch(es)!");
      } else {
         sb.append("It might be complicated to restore deleted branches.");
      }

      return sb.toString();
   }

   /**
    * Asks before deleting tags. A single tag gets a question naming it; any other count, including
    * an empty list, gets the counted form, such as 'Do you want to remove 3 tags?'. The tag names
    * and the repository's current ref names are passed to TagDeleteDialog.
    */
   public static void confirmDeleteTags(List<BranchName> tags, RepoKey context, RefModel refModel, RepoEnvironment environment) {
      String question = "";
      StringBuilder sb = new StringBuilder();
      List names = new ArrayList();
      String type;
      if(tags.size() == 1) {
         String tagName = ((BranchName)tags.get(0)).getName();
         type = "Single";
         sb.setLength(0);
         sb.append("Do you want to delete the tag \'");
         sb.append(tagName);
         sb.append("\'?");
         question = sb.toString();
         // The builder is reused for the hint, so it is cleared again; otherwise the hint would
         // start with the question text.
         sb.setLength(0);
         sb.append("You will not be able to restore it.");
         names.add(tagName);
      } else {
         type = "Multiple";
         sb.setLength(0);
         sb.append("Do you want to remove ");
         sb.append(tags.size());
         sb.append(" tags?");
         question = sb.toString();
         sb.setLength(0);
         sb.append("You will not be able to restore them.");
         Iterator iterator = tags.iterator();

         while(iterator.hasNext()) {
            BranchName tag = (BranchName)iterator.next();
            names.add(tag.getName());
         }
      }

      String hint = sb.toString();
      Set existingRefs = refModel.getRefNames();
      TagDeleteDialog dialog = new TagDeleteDialog("sgTagDeleteConfirm" + type, ButtonLabels.ok(), question, hint, ButtonLabels.ok(), true, environment.getUiContext(), existingRefs, context, names, environment);
      dialog.open(DialogCallback.NONE);
   }

   public BranchDeleteAction(@NotNull RefModel refModel, @NotNull RepoEnvironment environment) {
      super(environment);
      this.refModel = refModel;
   }

   /**
    * Visibility depends only on the selection's kind and the event's deletion policy; isEnabled
    * adds the checks for an enabled event and a non-empty selection.
    */
   @Override
   public boolean isVisible(@NotNull ActionEvent event) {
      RevisionSelection selection = this.resolveSelection(event);
      return isDeletionAllowed(selection, event.getDeletionPolicy());
   }

   @Override
   public boolean isEnabled(@NotNull ActionEvent event) {
      if(!event.isEnabled()) {
         return false;
      } else {
         RevisionSelection selection = this.resolveSelection(event);
         if(selection.isEmpty()) {
            return false;
         } else if(!selection.isBranchOnly() && !selection.isTagOnly()) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public void perform(@NotNull ActionEvent event) {
      // Nothing happens when checkSelection rejects the selection with this message.
      if(event.checkSelection("Select the branch to delete.", true, true, true)) {
         RevisionSelection selection = this.resolveSelection(event);
         deleteSelection(selection, this.refModel, this.environment);
      }
   }

   @NotNull
   private RevisionSelection resolveSelection(@NotNull ActionEvent event) {
      RevisionSelection resolve = event.getSelection(true);
      return resolve;
   }

   /**
    * Confirms deletion of deletable remote branches through a RemoteDeleteDialog whose checkbox
    * starts from the preselect property. The attached BranchDeleteTask reads that checkbox when it
    * runs and uses it to choose between a remote delete and a local delete.
    */
   private static void confirmRemoteDelete(List<BranchName> branches, RepoKey context, AbortResultMarker runner, UiContext uiContext) {
      // Name the remote in the checkbox only if all branches belong to the same one
      String commonRemote = null;
      Iterator iterator = branches.iterator();

      while(iterator.hasNext()) {
         BranchName branch = (BranchName)iterator.next();
         RemoteName remoteName = branch.getRemoteName();
         // A branch without a remote rules out a common name; the break keeps later branches from
         // overwriting the null.
         if(remoteName == null) {
            commonRemote = null;
            break;
         }

         String remote = remoteName.getName();
         // Example: origin/a followed by upstream/b first sets commonRemote to origin, then finds
         // the mismatch and resets it to null, which gives the generic checkbox text.
         if(commonRemote != null && !commonRemote.equals(remote)) {
            commonRemote = null;
            break;
         }

         commonRemote = remote;
      }

      String checkboxText = commonRemote != null?"Delete from remote repository \'" + commonRemote + "\'":"Delete from remote repository";
      String type;
      String text;
      if(branches.size() == 1) {
         String branchName = ((BranchName)branches.get(0)).getName();
         type = "Single";
         text = "Do you want to delete the branch \'" + branchName + "\'?";
      } else {
         type = "Multiple";
         text = "Do you want to delete " + branches.size() + " branches?";
      }

      String hint = "If you don\'t delete the branch from the remote repository, it may come back with the next fetch.";
      boolean preselectRemoteDelete = preselectDeleteFromRemote.getValue();
      RemoteDeleteDialog dialog = new RemoteDeleteDialog(BaseDialog.DEFAULT_STYLE, "sgBranchDeleteRemoteConfirm" + type, ButtonLabels.ok(), text, hint, checkboxText, preselectRemoteDelete, ButtonLabels.ok(), ButtonLabels.cancel(), false, uiContext);
      AbstractTask task = new BranchDeleteTask(dialog, context, branches, runner);
      dialog.setTask(task);
   }

   /**
    * SVN variant: a plain ConfirmDialog carrying a BranchSvnDeleteTask over a copy of the refs;
    * the Single/Multiple choice changes only the wording and the dialog name.
    */
   private static void confirmSvnDelete(List refs, RepoKey repoKey, RepoEnvironment environment) {
      String message;
      String hint;
      List branches = new ArrayList();
      String type;
      if(refs.size() == 1) {
         BranchName toDelete = (BranchName)refs.get(0);
         String branchName = toDelete.getName();
         type = "Single";
         message = "Do you want to delete the remote branch " + branchName + " from the SVN repository?";
         hint = "Note, that only on next fetch the remote branch will be added as \'dead\' branch, again.";
         branches.add(toDelete);
      } else {
         type = "Multiple";
         message = "Do you want to delete " + refs.size() + " branches from the SVN repository?";
         hint = "Note, that only on next fetch the remote branches will be added as \'dead\' branch, again.";
         Iterator iterator = refs.iterator();

         while(iterator.hasNext()) {
            BranchName branch = (BranchName)iterator.next();
            branches.add(branch);
         }
      }

      ConfirmDialog dialog = new ConfirmDialog("sgBranchSvnDeleteConfirm" + type, ButtonLabels.ok(), message, hint, ButtonLabels.ok(), false, environment.getUiContext());
      AbstractTask task = new BranchSvnDeleteTask(repoKey, branches, environment);
      dialog.setTask(task);
   }

   /**
    * A branch-only selection is refused if any ref item in it is a tag. Tag-only selections are
    * allowed and mixed ones are refused. Any other selection is decided by the policy, and a null
    * policy counts as not allowed.
    */
   private static boolean isDeletionAllowed(@NotNull RevisionSelection selection, @Nullable DeletionPolicy policy) {
      if(selection.isBranchOnly()) {
         Iterator iterator = selection.getItems().iterator();

         while(iterator.hasNext()) {
            SelectionItem item = (SelectionItem)iterator.next();
            if(item instanceof RefSelectionItem && ((RefSelectionItem)item).getBranch().isTag()) {
               return false;
            }
         }

         return true;
      } else if(selection.isTagOnly()) {
         return true;
      } else if(selection.isMixed()) {
         return false;
      } else {
         return policy != null && policy.isAllowed();
      }
   }

   private static void deleteSelection(RevisionSelection selection, RefModel refModel, RepoEnvironment environment) {
      RepoKey repoKey = selection.getRepoKey();
      // Any ref item sends the whole selection down the tag path; only a selection with no ref
      // items is converted to branch items.
      List branchItems = selection.getRefItems();
      if(branchItems.size() > 0) {
         deleteRefs(environment, branchItems, repoKey, refModel);
      } else {
         deleteBranches(RefSelectionItem.asBranches(selection.getItems()), repoKey, environment);
      }

   }

   /**
    * Unwraps each ref item to its BranchName before the tag confirmation.
    */
   private static void deleteRefs(RepoEnvironment environment, List<RefSelectionItem> refSelections, RepoKey repoKey, RefModel refModel) {
      List refs = new ArrayList(refSelections.size());
      Iterator iterator = refSelections.iterator();

      while(iterator.hasNext()) {
         RefSelectionItem item = (RefSelectionItem)iterator.next();
         refs.add(item.getBranch());
      }

      confirmDeleteTags(refs, repoKey, refModel, environment);
   }

   /**
    * Handles one group per call, checked in this order: SVN-mapped remote branches, then deletable
    * remote branches, then local branches. For a selection of one SVN-mapped remote branch and one
    * local branch, only the SVN confirmation is built and the local branch is left out. An empty
    * selection, or one where no group matches, leads to no confirmation.
    */
   public static void deleteBranches(List branches, RepoKey context, RepoEnvironment environment) {
      List trackedRemoteSelections = selectTrackedRemote(branches, context, environment);
      if(trackedRemoteSelections.size() > 0) {
         confirmSvnDelete(BranchItem.refsOf(trackedRemoteSelections), context, environment);
      } else {
         List remoteOnly = selectRemoteOnly(branches);
         if(remoteOnly.size() > 0) {
            List localRemoteSelections = new ArrayList();
            Iterator iterator = remoteOnly.iterator();

            while(iterator.hasNext()) {
               BranchItem item = (BranchItem)iterator.next();
               localRemoteSelections.add(item.getBranch());
            }

            confirmRemoteDelete(localRemoteSelections, context, environment.getGitContext(), environment.getUiContext());
         } else {
            List localSelections = selectLocalOnly(branches);
            if(localSelections.size() > 0) {
               confirmLocalDelete(localSelections, context, environment);
            }
         }

      }
   }

   /**
    * Confirms deletion of local branches and collects their upstream refs as candidates for the
    * dialog's tracked-branch checkboxes.
    */
   private static void confirmLocalDelete(List<BranchItem> branchItems, RepoKey repoKey, RepoEnvironment environment) {
      List localRefs = new ArrayList();
      List trackedRefs = new ArrayList();
      boolean unpushed = false;
      String type;
      String question;
      if(branchItems.size() == 1) {
         BranchItem item = (BranchItem)branchItems.get(0);
         // The current branch aborts the whole confirmation unless the local-delete prompt is
         // suppressed for this UI context; in the multi-branch loop the same check stops at the
         // first current branch it finds.
         if(item.isCurrent() && !LocalBranchDeleteOperation.isPromptSuppressed(environment.getUiContext())) {
            return;
         }

         unpushed = item.hasUnpushedCommits();
         BranchName branch = item.getBranch();
         String branchName = branch.getName();
         type = "Single";
         question = "Do you want to delete the local branch \'" + branchName + "\'?";
         localRefs.add(branch);
         collectRemoteRefs(item, trackedRefs);
      } else {
         type = "Multiple";
         question = "Do you want to delete " + branchItems.size() + " local branches?";
         Iterator iterator = branchItems.iterator();

         while(iterator.hasNext()) {
            BranchItem item = (BranchItem)iterator.next();
            if(item.isCurrent() && !LocalBranchDeleteOperation.isPromptSuppressed(environment.getUiContext())) {
               return;
            }

            if(item.hasUnpushedCommits()) {
               unpushed = true;
            }

            localRefs.add(item.getBranch());
            collectRemoteRefs(item, trackedRefs);
         }
      }

      // Refs already in the local delete list are removed from the tracked list, so the dialog
      // does not offer them a second time.
      trackedRefs.removeAll(localRefs);
      String hint = describeRestoreRisk(unpushed);
      if(trackedRefs.size() > 0) {
         hint = hint + "\n\n" + "If you don\'t delete the branch from the remote repository, it may come back with the next fetch.";
      }

      String name = "sgBranchDeleteLocalConfirm" + type;
      String title = ButtonLabels.ok();
      String okLabel = ButtonLabels.ok();
      String cancelLabel = ButtonLabels.cancel();
      // !unpushed is passed as the dialog's selected flag, so the flag is false when any branch
      // has unpushed commits.
      LocalBranchDeleteDialog dialog = new LocalBranchDeleteDialog(BaseDialog.DEFAULT_STYLE, name, title, question, hint, okLabel, cancelLabel, !unpushed, environment.getUiContext(), trackedRefs, localRefs, repoKey, environment);
      dialog.open(DialogCallback.NONE);
   }

   /**
    * Adds an upstream only for a local item, and only if that upstream has a remote name;
    * LocalBranchDeleteDialog relies on this when it requires a remote name for the first tracked
    * ref.
    */
   private static void collectRemoteRefs(BranchItem item, List<BranchName> refsToDelete) {
      if(!item.isRemote()) {
         BranchName remoteRef = item.getTracking();
         if(remoteRef != null) {
            if(remoteRef.getRemoteName() != null) {
               refsToDelete.add(remoteRef);
            }

         }
      }
   }

   private static void runOperation(AbortStep operation, String label, RepoEnvironment environment) {
      environment.getGitContext().run(operation, new ActionLabel(label));
   }

   /**
    * Reads the SVN layout once from the repository config; try-with-resources closes the client
    * environment before the branches are checked. A branch qualifies when it is remote, its full
    * name maps to a layout entry and it is deletable.
    */
   private static List selectTrackedRemote(List branches, RepoKey repoKey, RepoEnvironment environment) {
      List result = new ArrayList();
      Iterator iterator = branches.iterator();
      SvnLayout layout;
      try(RepoContext4 repo = environment.getEnvironment().createClientEnvironment(repoKey)) {
         layout = SvnLayout.read(repo.getRepoConfig().getRepository().getConfig(), SvnLocation.DEFAULT.getId(), true);
      }

      while(iterator.hasNext()) {
         BranchItem item = (BranchItem)iterator.next();
         if(item.isRemote() && layout.toEntry(item.getBranch().getFullName()) != null) { // SVN trunk, a branch or a tag; git-svn's prefix (origin/) names no git remote
            BranchName branch = item.getBranch();
            if(branch.isDeletable(false)) {
               result.add(item);
            }
         }
      }

      return result;
   }

   /**
    * Keeps remote branches that pass isDeletable(false). SVN-mapped branches would match here too,
    * but deleteBranches reaches this step only after the SVN group came out empty.
    */
   private static List selectRemoteOnly(List branches) {
      List result = new ArrayList();
      Iterator iterator = branches.iterator();

      while(iterator.hasNext()) {
         BranchItem item = (BranchItem)iterator.next();
         if(item.isRemote()) {
            BranchName branch = item.getBranch();
            if(branch.isDeletable(false)) {
               result.add(item);
            }
         }
      }

      return result;
   }

   /**
    * Keeps local branches without any deletability check; confirmLocalDelete applies the
    * current-branch rule later.
    */
   private static List selectLocalOnly(List branches) {
      List result = new ArrayList();
      Iterator iterator = branches.iterator();

      while(iterator.hasNext()) {
         BranchItem item = (BranchItem)iterator.next();
         BranchName branch = item.getBranch();
         if(branch.isLocal()) {
            result.add(item);
         }
      }

      return result;
   }
}
