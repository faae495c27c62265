/*
 * Runs a fixed list of abort steps one after another as a single step, and merges their command
 * names and their follow-up EDT tasks. Each child gets its own slice of the shared result through
 * CommandResults.subResult. The tasks the children return are replayed in the same order when the
 * combined task runs.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompositeOperation implements AbortStep {

   private final AbortStep[] operations;


   public CompositeOperation(AbortStep... operations) {
      this.operations = operations;
   }

   @Override
   @NotNull
   public Set getCommandNames() {
      Set names = new HashSet<>();
      for (AbortStep operation : this.operations) {
         names.addAll(operation.getCommandNames());
      }

      return names;
   }

   @Nullable
   public EdtTask perform(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
      ArrayList tasks = new ArrayList();
      int current = 0;
      for (AbortStep operation : this.operations) {
         // Example: with three children, the second child is given subResult(result, 1, 3),
         // because current is read before it is incremented. A child that throws ends the loop, so
         // later children are not performed and no combined task is returned.
         EdtTask subtask = operation.perform(environmentFactory, task, listener, CommandResults.subResult(result, current++, this.operations.length), cancelFlag);
         if (subtask != null) {
            tasks.add(subtask);
         }
      }

      // A task is returned even when every child returned null; running it then does nothing.
      return edtContext -> {
         for (EdtTask subtask : (List<EdtTask>) tasks) {
            subtask.runInEdt(edtContext);
         }
      };
   }

   @Override
   @Nullable
   public EdtTask perform(@NotNull Object environmentFactory, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
      // Untyped entry point; the cast throws ClassCastException if the argument is not a
      // ClientEnvironmentFactory.
      return this.perform((ClientEnvironmentFactory)environmentFactory, task, listener, result, cancelFlag);
   }

}
