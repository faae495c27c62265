/*
 * Applies one repository-level action, supplied by a subclass through executeOnRepository, to each
 * repository in a set. A fresh environment is opened for each repository and closed after its
 * action. Progress is reported through a ProgressIterator that wraps the result, and that iterator
 * is also what the subclass receives as its result. Failures either stop the run or are collected,
 * and the gathered EDT tasks and errors are turned into one follow-up task.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ForEachRepoOperation implements AbortStep {

   protected static final Logger log = LoggerFactory.getLogger("norterex.operations");

   private final Set repositories;
   private final boolean continueOnError;

   @Nullable
   protected abstract EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2;

   protected ForEachRepoOperation(@NotNull Set repositories, boolean continueOnError) {
      this.continueOnError = continueOnError;
      // The set is copied, so changes to the caller's set afterwards do not alter which
      // repositories are processed.
      this.repositories = new HashSet<>(repositories);
   }

   @Override
   @NotNull
   public final Set getCommandNames() {
      Set names = RepoKeys.toNames(this.repositories);
      return names;
   }

   @Nullable
   public final EdtTask perform(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
      ArrayList tasks = new ArrayList();
      ArrayList errors = new ArrayList();
      ProgressIterator iter = new ProgressIterator(this.repositories, result);

      while(iter.hasNext()) {
         RepoKey repo = (RepoKey)iter.next();
         try (RepoContext4 env = environmentFactory.createClientEnvironment(repo)) {
            EdtTask repoTask = this.executeOnRepository(new RefKeyPath(repo, Range.ROOT), env, task, listener, iter, cancelFlag);
            if (repoTask != null) {
               tasks.add(repoTask);
            }
         } catch (AuthException e) {
            throw e;
         } catch (GitException2 e) {
            if (!this.continueOnError) {
               throw e;
            }

            errors.add(e);
         }
      }

      // With exactly one repository, a collected error is thrown directly instead of being shown
      // in a dialog. Without an error, the single task or null is returned. Example: one
      // repository, continueOnError true and a failure leave one entry in errors, and that entry
      // is rethrown here.
      if (this.repositories.size() == 1) {
         if (errors.size() == 1) {
            throw (GitException2)errors.get(0);
         } else {
            return tasks.size() == 1?(EdtTask)tasks.get(0):null;
         }
      } else {
         // For zero or several repositories a task is always returned. When it runs, one error is
         // shown as it is, while two or more collapse into one generic message. After that the
         // collected tasks run in the order they were gathered.
         return (edtContext) -> {
            if (errors.size() == 1) {
               ErrorDialogs.show((GitException2)errors.get(0), false, edtContext);
            } else if (errors.size() > 1) {
               ErrorDialogs.show(new GitException2("Operation failed for at least one repository.", "Check the Output-view for details."), false, edtContext);
            }

            for (EdtTask subtask : (List<EdtTask>) tasks) {
               subtask.runInEdt(edtContext);
            }

         };
      }
   }

   @Override
   @Nullable
   public EdtTask perform(@NotNull Object environmentFactory, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
      return this.perform((ClientEnvironmentFactory)environmentFactory, task, listener, result, cancelFlag);
   }

}
