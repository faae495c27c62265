/*
 * Background job that rechecks a holder's repositories against the current environment and then,
 * on the EDT, either lets the holder apply its work or reports that the operation no longer
 * applies.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RefreshNotifier extends BackgroundJob {

   final RepoSetHolder holder;


   RefreshNotifier(RepoSetHolder holder) {
      this.holder = holder;
   }

   @Override
   protected EdtTask perform(@NotNull CommandResult result, @NotNull CancelFlag cancelFlag) {
      ClientEnvironmentFactory environment = this.holder.context.getEnvironment();
      final Set repositories = this.holder.filterRepositories(this.holder.repositories, environment);
      return (edtContext) -> {
         // Reached when filtering leaves no repository or applyTo returns false. In that case
         // everything is refreshed and a message box explains that the operation is inapplicable.
         if (repositories.size() <= 0 || !this.holder.applyTo(repositories)) {
            this.holder.context.getRefresher().refreshAll();
            MessageBox.showMessage("shRootRereadOperationNotApplicableAnymore", "Operation Inapplicable", "Operation is not applicable anymore on the selected repositories.", "After refreshing Git meta information from file system, the operation has been found to be not applicable anymore.", false, edtContext);
         }
      };
   }

}
