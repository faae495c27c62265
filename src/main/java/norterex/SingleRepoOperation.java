/*
 * Runs a subclass action against one fixed repository, starting at its root range. perform opens
 * the repository's environment and hands the action the caller's listener and result unchanged.
 * The environment is closed whether the action returns or throws, and the action's EDT task, which
 * may be null, is returned as it is.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SingleRepoOperation implements AbortStep {

   protected static final Logger LOG = LoggerFactory.getLogger("norterex.operations");

   private final RepoKey repo;

   @Nullable
   protected abstract EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2;

   protected SingleRepoOperation(@NotNull RepoKey repo) {
      this.repo = repo;
   }

   @Override
   @NotNull
   public final Set getCommandNames() {
      Set names = RepoKeys.toNames(Collections.singleton(this.repo));
      return names;
   }

   public final EdtTask perform(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
      // No error is caught here, so a GitException2 from the action reaches the caller after the
      // environment has been closed.
      try (RepoContext4 environment = environmentFactory.createClientEnvironment(this.repo)) {
         return this.executeOnRepository(new RefKeyPath(this.repo, Range.ROOT), environment, task, listener, result, cancelFlag);
      }
   }

   @Override
   public EdtTask perform(@NotNull Object environmentFactory, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
      return this.perform((ClientEnvironmentFactory)environmentFactory, task, listener, result, cancelFlag);
   }

}
