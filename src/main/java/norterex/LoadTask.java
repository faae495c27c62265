/*
 * Background task that applies the log filter to the owner's graph loader, then schedules an
 * update of the owner's selection through ImageLoader.asyncExec under the owner's lock object.
 * When the owner has no graph loader, neither step happens.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LoadTask extends AbstractTask2 {
   final LogSelection filter;
   final Selection selection;
   final LogLoader owner;

   LoadTask(final LogLoader owner, final RepoKey repoKey, final String name, final LogSelection filter, final Selection selection) {
      super(repoKey, name);
      this.owner = owner;
      this.filter = filter;
      this.selection = selection;
   }


   @Override
   protected void execute(@NotNull final CommandResult result, @NotNull final CancelFlag cancel) throws GitException2 {

      LogGraphLoader graph_loader = owner.getGraphLoader();
      if (graph_loader == null) {
         return;
      }

      graph_loader.applyLog(filter, owner.getGraphOptions(true), owner.state, TextSetter.NONE, cancel);
      final Selection selection2 = selection;
      ImageLoader.asyncExec(() -> owner.updateSelection(Selection.derive(selection2, owner.lockObject), false, false), owner.lockObject);
   }
}
