// Stands in for the svngitkit branch of a layout (GsGitBranch): an SVN branch path and the git ref git-svn keeps it in.
package norterex;

import org.jetbrains.annotations.NotNull;

public final class GitBranch {
    private final String svnPath;
    private final String refName;

    public GitBranch(@NotNull String svnPath, @NotNull String refName) {
        this.svnPath = svnPath;
        this.refName = refName;
    }

    /** The branch's path below the repository URL, e.g. "trunk" or "branches/x". */
    @NotNull
    public String getSvnPath() {
        return svnPath;
    }

    @NotNull
    public String getRefName() {
        return refName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GitBranch && ((GitBranch) o).refName.equals(refName) && ((GitBranch) o).svnPath.equals(svnPath);
    }

    @Override
    public int hashCode() {
        return refName.hashCode();
    }

    @Override
    public String toString() {
        return svnPath + ":" + refName;
    }
}
