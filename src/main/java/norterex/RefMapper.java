package norterex;

import org.jetbrains.annotations.NotNull;

/** Maps the SVN ref a git-svn operation found for a branch to the one it should use. */
public interface RefMapper {
    @NotNull
    SvnBranchRef mapRef(@NotNull String branchName, @NotNull SvnBranchRef ref);
}
