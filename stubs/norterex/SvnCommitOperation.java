// Stands in for the svngitkit dcommit (GsDCommit): `git svn dcommit` of the local branches that follow the chosen SVN branches,
// then svn:eol-style/svn:mime-type from .gitattributes (SVNKit).
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SvnCommitOperation extends SvnOperation {
    private static final Pattern GIT_SVN_ID = Pattern.compile("^git-svn-id: \\S+@(\\d+) \\S+", Pattern.MULTILINE);

    private final List<LogEntry2> branches = new ArrayList<>();
    private final List<LogEntry2> tags = new ArrayList<>();
    private final Map<LogEntry2, Integer> baseRevisions = new LinkedHashMap<>();
    private List knownBranches = new ArrayList();
    private boolean useLogMessages = true;
    private boolean translateMerges;
    private boolean dryRun;
    private boolean emptyDirsEnabled;
    private boolean keepCommitDates;
    private boolean rebaseAfterCommit = true;
    private boolean explicitBranches;
    @Nullable
    private RevisionFilter revisionFilter;

    SvnCommitOperation(@NotNull SvnWorkingCopy workingCopy) {
        super(workingCopy);
    }

    public void setUseLogMessages(boolean useLogMessages) {
        this.useLogMessages = useLogMessages;
    }

    public void setTranslateMerges(boolean translateMerges) {
        this.translateMerges = translateMerges;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void setEmptyDirsEnabled(boolean emptyDirsEnabled) {
        this.emptyDirsEnabled = emptyDirsEnabled;
    }

    public void setKeepCommitDates(boolean keepCommitDates) {
        this.keepCommitDates = keepCommitDates;
    }

    public void setAuthors(@NotNull AuthorsMapping authors) {
        setConfig(new SvnConfig(new SvnOptions(), authors));
    }

    public void setRebaseAfterCommit(boolean rebaseAfterCommit) {
        this.rebaseAfterCommit = rebaseAfterCommit;
    }

    public void setRevisionFilter(@NotNull RevisionFilter revisionFilter) {
        this.revisionFilter = revisionFilter;
    }

    public void setKnownBranches(@NotNull List knownBranches) {
        this.knownBranches = knownBranches;
    }

    public void setExplicitBranches(boolean explicitBranches) {
        this.explicitBranches = explicitBranches;
    }

    /** git svn dcommit always sends the commits not yet in SVN before the tip, so only true can be honoured. */
    public void setCommitAncestors(boolean commitAncestors) {
        Check.isTrue(commitAncestors || !explicitBranches);
    }

    public void addBranch(@NotNull LogEntry2 branch) {
        branches.add(branch);
    }

    public void addTag(@NotNull LogEntry2 tag) {
        tags.add(tag);
    }

    /** The SVN revision of {@code branch} the commits were made on; the commit fails when SVN has moved on since. */
    public void setBaseRevision(@NotNull LogEntry2 branch, int revision) {
        baseRevisions.put(branch, revision);
    }

    @Override
    protected void run(@NotNull ProgressAdapter progress) throws VcsException {
        if (!tags.isEmpty()) {
            throw new VcsException("Commits can't be sent to the SVN tag " + tags.get(0).getName() + ".");
        }
        if (!useLogMessages || keepCommitDates) {
            throw new VcsException("git svn dcommit always uses the log messages and the commit time of the SVN server.");
        }
        Repository2 repository = workingCopy.getRepository();
        if (translateMerges && !repository.getConfig().getBoolean("svn", "pushmergeinfo", false)) {
            progress.onLine("Merges are recorded as svn:mergeinfo only when svn.pushmergeinfo is set.");
        }
        String head;
        try {
            head = repository.getRepository().getFullBranch();
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
        for (Map.Entry<LogEntry2, Integer> base : baseRevisions.entrySet()) {
            checkBaseRevision(repository, repository.toLayoutEntry(base.getKey()), base.getValue());
        }
        for (LogEntry2 entry : branches) {
            LogEntry2 branch = entry == LogEntry2.DEFAULT ? entry : repository.toLayoutEntry(entry);
            if (explicitBranches && !knownBranches.contains(branch) && branch != LogEntry2.DEFAULT) {
                throw new VcsException("Unknown SVN branch " + branch.getName() + ".");
            }
            boolean current = branch == LogEntry2.DEFAULT || repository.getLocalBranch(branch).equals(head);
            List<String> args = new ArrayList<>();
            args.add("dcommit");
            if (dryRun) {
                args.add("--dry-run");
            }
            if (!emptyDirsEnabled) {
                args.add("--rmdir");
            }
            if (!current || !rebaseAfterCommit) {
                args.add("--no-rebase");
            }
            if (!current) {
                args.add(repository.getLocalBranch(branch));
            }
            progress.checkCancelled();
            List<String> files = unpushedFiles(progress, current ? "HEAD" : repository.getLocalBranch(branch));
            gitSvn(progress, args.toArray(new String[0]));
            if (SvnIntegration.processEols && !dryRun) { // as the push to an SVN branch
                String path = branch != LogEntry2.DEFAULT ? branch.getPath()
                        : gitSvn(progress, "info", "--url").trim().substring(workingCopy.getSvnUrl().toString().length()).replaceAll("^/+", "");
                if (setEolProperties(progress, path, files)) {
                    gitSvn(progress, current && rebaseAfterCommit ? "rebase" : "fetch");
                }
            }
        }
    }

    private void checkBaseRevision(Repository2 repository, LogEntry2 branch, int base) throws VcsException {
        if (revisionFilter != null && !revisionFilter.isKnown(base)) {
            throw new VcsException("SVN revision " + base + " of " + branch.getName() + " has not been fetched.");
        }
        CommitRef tip = repository.findRef(branch);
        if (tip == null) {
            return;
        }
        Matcher m = GIT_SVN_ID.matcher(repository.lookupCommit(tip).getFullMessage());
        if (m.find() && Long.parseLong(m.group(1)) != base) {
            throw new VcsException("The SVN branch " + branch.getName() + " is at revision " + m.group(1)
                    + ", not at " + base + "; update first.");
        }
    }
}
