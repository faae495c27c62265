/*
 * Supplies a repository object, declared non-null, or throws GitException2.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SvnRepositoryProvider {
  @NotNull
  Repository2 getSvnRepository() throws GitException2;
}
