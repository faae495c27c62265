/*
 * Decides when a branch or revision can be checked out, and runs that checkout through a callback
 * that builds a checkout command for the ref. Enablement, visibility and running all look first
 * for a branch item in the tree selection. When there is none, they use the model's revision
 * selection. The callback reads the anchor option and resolves the commit only when the runner
 * invokes it, so the option's value at that moment applies.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BranchCheckoutAction extends FileActionBase {

   /**
    * Shared by every instance and read inside the callback, not when the action is created.
    */
   private static final BooleanProp anchorOption = new ForceBranchAnchorProp();

   private final @NotNull CheckoutRunner commandRunner;
   private final @NotNull CommandContext commandContext;

   public BranchCheckoutAction(CheckoutRunner commandRunner,
                               CommandContext commandContext,
                               @NotNull SelectionModel model)
   {
      super(model);

      this.commandRunner = commandRunner;
      this.commandContext = commandContext;

      init();
   }

   @Override
   protected boolean isEnabledFor(@NotNull SelectionModel model) {
      if (!model.isValid(true)) {
         return false;
      }

      // A selected branch item is enough on its own; the revision checks below apply only when
      // there is none.
      final TreeItem branch = findBranch(model);
      if (branch != null) {
         return true;
      }

      final RevisionSelection branchInfo = requireBranchInfo(model);
      final RevisionRef branchInfoBranch = branchInfo.getRef();
      final RevisionInfo branchInfoRevisionInfo = branchInfo.getInfo();
      // With a ref, the action is enabled only when no revision info is attached and the ref is
      // not detached. Without a ref, revision info alone enables it.
      if (branchInfoBranch != null) {
         return branchInfoRevisionInfo == null && !branchInfoBranch.isDetached();
      } else {
         return branchInfoRevisionInfo != null;
      }
   }

   @Override
   protected boolean isVisibleFor(@NotNull SelectionModel model) {
      final TreeItem branch = findBranch(model);
      if (branch != null) {
         return true;
      }

      final RevisionSelection info = requireBranchInfo(model);
      // Visible if the selection is checked out or remote, or if it carries a ref or revision
      // info, even where isEnabledFor would still disable it.
      return info.isCheckedOut() || info.isRemote() || info.getRef() != null || info.getInfo() != null;
   }

   @Override
   protected void runFor(@NotNull SelectionModel model) {
      final GitFlowContext flowContext = model.getContext(true);
      final ActionContext actionContext = commandContext.getActionContext();
      final CheckoutCallback actionFactory = (ref, repositoryProvider) -> {
         final CommitId commitId = repositoryProvider.getEnvironment().resolveCommit(ref);

         final boolean anchor = anchorOption.getValue();
         // Only branch refs get a target: the ref itself when the option is set, otherwise
         // BranchName.HEAD. Any other ref kind yields a null target.
         final BranchName branchName = ref instanceof BranchName
            ? anchor ? (BranchName) ref : BranchName.HEAD
            : null;
         final BranchTarget branchTarget = branchName != null ? BranchTargets.of(branchName) : null;

         // The returned handler ignores its argument and always runs a SET update with the same
         // flags.
         return handler -> commandContext.execute(
            new CheckoutSelection(commitId, branchTarget, RefUpdateMode.SET, true, anchor),
            false,
            actionContext
         );
      };

      final TreeItem branch = findBranch(model);
      if (branch != null) {
         commandRunner.runOn(branch, flowContext, actionFactory);
      } else {
         final RevisionSelection branchInfo = requireBranchInfo(model);
         CheckoutActions.run(branchInfo, commandRunner, actionFactory);
      }
   }

   private @Nullable TreeItem findBranch(@NotNull SelectionModel model) {
      return model.getBranch(false, true);
   }

   private @NotNull RevisionSelection requireBranchInfo(@NotNull SelectionModel model) {
      final RevisionSelection branchInfo = model.getRevisionSelection(true);
      return branchInfo;
   }
}
