// Stands in for the svngitkit merge (GsMerge): fetch the SVN branch with git svn, then `git merge` its ref into the current branch.
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SvnMergeOperation extends SvnOperation {
    private final RefMapper mapper;
    private final boolean squash;
    private final boolean noCommit;
    private String branchPath;
    @Nullable
    private NodeProps nodeProps;
    private boolean fastForward;
    private boolean successful;

    SvnMergeOperation(@NotNull SvnWorkingCopy workingCopy, @NotNull RefMapper mapper, boolean squash, boolean noCommit) {
        super(workingCopy);
        this.mapper = mapper;
        this.squash = squash;
        this.noCommit = noCommit;
    }

    public void setBranchPath(@NotNull String branchPath) {
        this.branchPath = branchPath;
    }

    /** The properties to translate; null for those of the repository. */
    public void setNodeProps(@Nullable NodeProps nodeProps) {
        this.nodeProps = nodeProps;
    }

    public void setFastForward(boolean fastForward) {
        this.fastForward = fastForward;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    protected void run(@NotNull ProgressAdapter progress) throws VcsException {
        gitSvn(progress, "fetch");
        Repository2 repository = workingCopy.getRepository();
        SvnBranchRef ref = mapper.mapRef(Check.notNull(branchPath), new SvnBranchRef(SvnRefName.of(branchPath), SvnRefKind.SVN_REF, -1));
        String path = ref.getName().toString().replaceAll("^/+", "");
        LogEntry2 source = null;
        for (Object o : repository.getBranches()) {
            if (((LogEntry2) o).getPath().equals(path)) {
                source = (LogEntry2) o;
            }
        }
        if (source == null) {
            throw new VcsException("No SVN branch at " + path + ".");
        }
        NodeProps props = nodeProps != null ? nodeProps : repository.getNodeProps();
        if (props.isEnabled() && repository.isCompatibilityMode()) {
            progress.onLine("git svn translates no SVN properties while merging.");
        }
        try {
            List<String> args = new ArrayList<>();
            args.add(squash ? "--squash" : fastForward ? "--ff" : "--no-ff");
            args.add(noCommit ? "--no-commit" : "--commit");
            args.add(source.getRefName());
            git(progress, "merge", args.toArray(new String[0]));
            successful = true;
        } catch (VcsException e) {
            // a conflicting merge leaves the conflicts in the working tree for the user
            progress.onLine(e.getMessage());
            successful = false;
        }
    }
}
