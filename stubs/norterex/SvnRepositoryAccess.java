// Stands in for the svngitkit access to the Git side of an SVN repository: the JGit repository behind a Repository2.
package norterex;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

public final class SvnRepositoryAccess {
    private SvnRepositoryAccess() {
    }

    /** The JGit repository of {@code repository}; fails when it is no longer there. */
    @NotNull
    public static Repository of(@NotNull Repository2 repository) throws GitException2 {
        if (!repository.isValid()) {
            throw new GitException2("The repository " + repository.getGitDir() + " is no longer available.");
        }
        return repository.getRepository();
    }
}
