/*
 * Task that pushes one branch to the target picked in a GerritPushDialog, building a single-step
 * push plan and running it as a PushCommand through the owner's git context with a progress label.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

class GerritPushTask extends AbstractTask {

   final GerritPushDialog credentials;
   final BranchName remote;
   final GitFlowContext repository;
   final RefInfo listener;
   final UiContext progress;

   final GerritPushPlugin owner;

   GerritPushTask(final GerritPushPlugin owner, final GerritPushDialog credentials, final BranchName remote, final GitFlowContext repository, final RefInfo listener, final UiContext progress) {
      super();
      this.owner = owner;
      this.credentials = credentials;
      this.remote = remote;
      this.repository = repository;
      this.listener = listener;
      this.progress = progress;
   }

   @Override
   protected void execute() {
      final Map map = new HashMap();
      final PushTarget target = credentials.getSelectedTarget();
      // The selection maps just this one branch to the dialog's chosen target.
      map.put(remote, target);
      final TargetSelection selection = new TargetSelection(map, false);
      final PushPlanBuilder builder = new PushPlanBuilder(null);
      builder.add(new PushStep(repository, listener, selection, PushMode.off, false));
      final PushCommand command = new PushCommand(builder, progress);
      // The progress label comes from JiraPushMenuAction's helper, built from the owner
      // environment's status.
      final ActionLabel label = JiraPushMenuAction.createObjectProgress("Push", "git.push.gerrit", owner.environment.getStatus(), false);
      owner.environment.getGitContext().run(command, label);
   }

}
