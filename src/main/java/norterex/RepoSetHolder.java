/*
 * Holds a copied repository set and its environment. start submits a RefreshNotifier, which
 * filters the set in the background and then calls applyTo with the filtered set on the EDT.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class RepoSetHolder {

   final Set repositories;
   final RepoEnvironment context;

   protected abstract boolean applyTo(@NotNull Set repositories);

   protected RepoSetHolder(Set repositories, @NotNull RepoEnvironment context) {
      this.repositories = new HashSet<>(repositories);
      this.context = context;
   }

   protected Set filterRepositories(@NotNull Set input, @NotNull ClientEnvironmentFactory environmentFactory) {
      // Subclasses can override this to narrow the set in a different way.
      return GitFlowContext.filter(input, environmentFactory);
   }

   public final void start() {
      this.context.getGitContext().submit(new RefreshNotifier(this));
   }

}
