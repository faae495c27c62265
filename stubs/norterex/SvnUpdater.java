// Stands in for the svngitkit updater: reports each SVN branch of a location with the commit and revision git-svn has for it.
package norterex;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SvnUpdater {
    private static final Pattern GIT_SVN_ID = Pattern.compile("^git-svn-id: (\\S+)@(\\d+) \\S+", Pattern.MULTILINE);

    public interface Listener {
        void onBranch(@NotNull SvnLocation location, @NotNull LogEntry2 branch, @Nullable CommitRef commit, long revision,
                      boolean merged, @Nullable String url, long timestamp, boolean first, boolean last) throws VcsException;
    }

    private final Repository2 repository;
    private SvnLocation location = SvnLocation.DEFAULT;
    @Nullable
    private Listener listener;

    public SvnUpdater(@NotNull Repository2 repository) {
        this.repository = repository;
    }

    public void setLocation(@NotNull SvnLocation location) {
        this.location = location;
    }

    public void setListener(@NotNull Listener listener) {
        this.listener = listener;
    }

    public void execute(@NotNull ProgressCallback callback) throws VcsException {
        List branches = repository.getBranches();
        for (int i = 0; i < branches.size(); i++) {
            LogEntry2 branch = (LogEntry2) branches.get(i);
            CommitRef commit = repository.findRef(branch);
            long revision = -1;
            String url = null;
            long timestamp = 0;
            if (commit != null) {
                RevCommit rev = repository.lookupCommit(commit);
                timestamp = rev.getCommitTime() * 1000L;
                Matcher m = GIT_SVN_ID.matcher(rev.getFullMessage());
                if (m.find()) {
                    url = m.group(1);
                    revision = Long.parseLong(m.group(2));
                }
            }
            boolean merged = !repository.needsCommit(branch);
            if (listener != null) {
                listener.onBranch(location, branch, commit, revision, merged, url, timestamp, i == 0, i == branches.size() - 1);
            }
            callback.onProgress(i + 1, branches.size());
        }
        callback.onDone();
    }
}
