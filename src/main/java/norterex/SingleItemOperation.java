/*
 * Narrows the per-repository grouping to a single path, so the subclass handles one range in one
 * repository and returns no EDT task.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SingleItemOperation extends MultiRepoOperation {

   protected abstract void executeOnItem(Range range, RepoContext4 environment, GitCommand2 task, RangeChangeListener listener, CommandResult result, CancelFlag cancelFlag) throws GitException2;

   protected SingleItemOperation(@NotNull RefKeyPath path) {
      super(Collections.singleton(path));
   }

   @Override
   @Nullable
   protected final EdtTask executeOnRepo(List ranges, RepoContext4 env, GitCommand2 task, RangeChangeListener listener, CommandResult result, CancelFlag cancelFlag) throws GitException2 {
      // A single path always forms one group holding one range, so this check holds for every
      // instance built through the constructor.
      Check.isTrue(ranges.size() == 1);
      this.executeOnItem((Range)ranges.get(0), env, task, listener, result, cancelFlag);
      return null;
   }

}
