// Stands in for the svngitkit push (GsPush): creates the SVN branch path (SVNKit copy), sends the commits there with `git svn dcommit --commit-url`,
// then sets svn:eol-style/svn:mime-type from .gitattributes (SVNKit).
package norterex;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class SvnPushOperation extends SvnOperation {
    private static final Pattern GIT_SVN_ID = Pattern.compile("^git-svn-id: (\\S+)@(\\d+) \\S+", Pattern.MULTILINE);

    private final NodeProps nodeProps;
    private final RefMapper mapper;
    private String branchPath;
    private boolean force;

    SvnPushOperation(@NotNull SvnWorkingCopy workingCopy, @NotNull NodeProps nodeProps, @NotNull RefMapper mapper) {
        super(workingCopy);
        this.nodeProps = nodeProps;
        this.mapper = mapper;
    }

    public void setBranchPath(@NotNull String branchPath) {
        this.branchPath = branchPath;
    }

    /** Replace the SVN branch when it exists already. */
    public void setForce(boolean force) {
        this.force = force;
    }

    @Override
    protected void run(@NotNull ProgressAdapter progress) throws VcsException {
        SvnBranchRef target = mapper.mapRef(Check.notNull(branchPath), new SvnBranchRef(SvnRefName.of(branchPath), SvnRefKind.SVN_REF, -1));
        String path = target.getName().toString().replaceAll("^/+", "");
        Repository2 repository = workingCopy.getRepository();
        // the SVN branch and revision the git branch starts from: the git-svn-id of its newest git-svn commit
        Matcher base = GIT_SVN_ID.matcher(git(progress, "log", "-1", "--first-parent", "--grep=^git-svn-id: ", "--format=%B", "HEAD"));
        long revision = base.find() ? Long.parseLong(base.group(2)) : -1;
        LogEntry2 existing = null;
        LogEntry2 upstream = null;
        for (Object o : repository.getBranches()) {
            LogEntry2 entry = (LogEntry2) o;
            if (entry.getPath().equals(path)) {
                existing = entry;
            }
            if (revision < 0 ? entry.isTrunk() : base.group(1).endsWith("/" + entry.getPath())) {
                upstream = entry;
            }
        }
        if (existing != null && force) {
            workingCopy.delete(path, "Replace branch " + path);
            existing = null;
        }
        if (existing == null) {
            if (upstream == null) {
                throw new VcsException("The SVN repository has no trunk to branch " + path + " from.");
            }
            workingCopy.copy(upstream.getPath(), revision, path, "Create branch " + path);
        }
        if (nodeProps.isEnabled()) {
            progress.onLine("git svn sends no SVN properties; svn:ignore and svn:externals stay as they are.");
        }
        String url = workingCopy.getSvnUrl().toString() + "/" + path;
        List<String> files = unpushedFiles(progress, "HEAD");
        gitSvn(progress, "dcommit", "--no-rebase", "--commit-url", url);
        if (nodeProps.getThird()) {
            setEolProperties(progress, path, files);
        }
        gitSvn(progress, "fetch");
    }
}
