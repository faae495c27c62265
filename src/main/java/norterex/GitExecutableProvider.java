/*
 * Supplies the RepoLocator of the Git executable, which is never null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface GitExecutableProvider {

  @NotNull RepoLocator getGitExecutable();

}
