package norterex;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Reads the commits refs point to (message, author, date) for the views that list the refs of a repository. */
public final class TagStore {
    private final RepoConfig repo;

    TagStore(@NotNull RepoConfig repo) {
        this.repo = repo;
    }

    @Nullable
    public CommitInfo getCommit(@NotNull CommitId commitId) {
        return repo.getCommit(commitId);
    }

    /** The commits of the refs of {@code range} and the commits {@code extraIds}, by id; commits the repository lacks are left out. */
    @NotNull
    public static Map<CommitId, CommitInfo> load(@NotNull RefRange range, @NotNull Set extraIds, @NotNull TagStore store) {
        Set<CommitId> ids = new LinkedHashSet<>();
        for (BranchName ref : range.getRefs()) {
            CommitId commitId = range.getCommitId(ref);
            if (commitId != null) {
                ids.add(commitId);
            }
        }
        ids.addAll((Set<CommitId>) extraIds);
        Map<CommitId, CommitInfo> commits = new HashMap<>();
        for (CommitId commitId : ids) {
            CommitInfo info = store.getCommit(commitId);
            if (info != null) {
                commits.put(commitId, info);
            }
        }
        return commits;
    }
}
