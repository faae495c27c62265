// Stands in for the svngitkit branch history index: the SVN revisions of one git-svn ref and the commits they became.
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HistoryIndex {
    private static final Pattern GIT_SVN_ID = Pattern.compile("^git-svn-id: \\S+@(\\d+) \\S+", Pattern.MULTILINE);

    private final NavigableMap<Long, CommitRef> commits;

    private HistoryIndex(@NotNull NavigableMap<Long, CommitRef> commits) {
        this.commits = commits;
    }

    /** The index of the commits reachable from {@code refName} that carry a git-svn-id line. */
    @NotNull
    public static HistoryIndex read(@NotNull Repository2 repository, @NotNull String refName) throws VcsException {
        NavigableMap<Long, CommitRef> commits = new TreeMap<>();
        try (RevWalk walk = new RevWalk(repository.getRepository())) {
            ObjectId tip = repository.getRepository().resolve(refName);
            if (tip != null) {
                walk.markStart(walk.parseCommit(tip));
                for (RevCommit commit : walk) {
                    Matcher m = GIT_SVN_ID.matcher(commit.getFullMessage());
                    if (m.find()) {
                        commits.put(Long.parseLong(m.group(1)), CommitRef.of(commit));
                    }
                }
            }
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
        return new HistoryIndex(commits);
    }

    /** The commit of the newest revision at most {@code toRevision} and at least {@code fromRevision}. */
    @Nullable
    public CommitRef getLastCommit(long toRevision, long fromRevision) {
        Map.Entry<Long, CommitRef> entry = commits.floorEntry(toRevision);
        return entry != null && entry.getKey() >= fromRevision ? entry.getValue() : null;
    }

    /** The commit of the oldest revision at least {@code fromRevision} and at most {@code toRevision}. */
    @Nullable
    public CommitRef getFirstCommit(long fromRevision, long toRevision) {
        Map.Entry<Long, CommitRef> entry = commits.ceilingEntry(fromRevision);
        return entry != null && entry.getKey() <= toRevision ? entry.getValue() : null;
    }

    @NotNull
    public List<CommitRef> getCommits(long fromRevision, long toRevision) {
        return fromRevision > toRevision ? new ArrayList<>() : new ArrayList<>(commits.subMap(fromRevision, true, toRevision, true).values());
    }
}
