/*
 * Runs a subclass action once per repository over all the ranges chosen in that repository. The
 * paths are grouped by repository, and the repositories are processed in name order with progress
 * reported through a ProgressIterator. Each call gets its ranges sorted by PathOrder and a
 * RepoChangeForwarder that adds the repository to range change notices. The EDT tasks returned for
 * each repository are chained with EdtTask.combine.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MultiRepoOperation implements AbortStep {

   /**
    * Stored by reference, not copied, so changes the caller makes before perform runs are seen
    * there.
    */
   private final Collection paths;

   @Nullable
   protected abstract EdtTask executeOnRepo(List ranges, RepoContext4 environment, GitCommand2 task, RangeChangeListener listener, CommandResult result, CancelFlag cancelFlag) throws GitException2;

   protected MultiRepoOperation(@NotNull Collection paths) {
      this.paths = paths;
   }

   @Override
   @NotNull
   public final Set getCommandNames() {
      // Paths that share a repository add its name only once.
      Set names = new HashSet<>();
      for (RefKeyPath key : (Collection<RefKeyPath>) this.paths) {
         names.add(key.getRepo().getName());
      }

      return names;
   }

   public final EdtTask perform(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
      // group the ranges by their repository
      Map map = new HashMap<>();
      for (RefKeyPath key : (Collection<RefKeyPath>) this.paths) {
         RepoKey repo = key.getRepo();
         List ranges = (List) map.get(repo);
         if (ranges == null) {
            ranges = new ArrayList<>();
            map.put(repo, ranges);
         }

         // Example: paths (A, r1), (B, r2), (A, r3) give A -> [r1, r3] and B -> [r2]; a range that
         // appears twice is kept twice.
         ranges.add(key.getRange());
      }

      // With no paths the loop never runs, so perform returns null.
      EdtTask combined = null;
      List repos = CollectionUtil.sorted(map.keySet(), (Comparator<RepoKey>) (first, second) -> first.getName().compareTo(second.getName()));
      ProgressIterator iter = new ProgressIterator(repos, result);
      while (iter.hasNext()) {
         RepoKey repoKey = (RepoKey) iter.next();
         RepoChangeForwarder repoChangeForwarder = new RepoChangeForwarder(this, listener, repoKey);
         // No exception is caught here, so the first failing repository ends the whole run once
         // its environment has been closed.
         try (RepoContext4 environment = environmentFactory.createClientEnvironment(repoKey)) {
            combined = EdtTask.combine(combined, this.executeOnRepo(PathOrder.sort((Collection) map.get(repoKey)), environment, task, repoChangeForwarder, iter, cancelFlag));
         }
      }

      return combined;
   }

   @Override
   public EdtTask perform(@NotNull Object environmentFactory, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
      return this.perform((ClientEnvironmentFactory)environmentFactory, task, listener, result, cancelFlag);
   }

}
