// Stands in for the svngitkit branch delete (GsBranchDelete): the SVN path removed in a new revision (SVNKit), its git-svn ref dropped.
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SvnBranchDeleteOperation extends SvnOperation {
    private String branchPath;

    SvnBranchDeleteOperation(@NotNull SvnWorkingCopy workingCopy) {
        super(workingCopy);
    }

    public void setBranchPath(@NotNull String branchPath) {
        this.branchPath = branchPath;
    }

    @Override
    protected void run(@NotNull ProgressAdapter progress) throws VcsException {
        Check.notNull(branchPath);
        workingCopy.delete(branchPath, "Delete " + branchPath);
        SvnTagOperation.dropRef(workingCopy, progress, branchPath);
    }
}
