package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.filter.AndTreeFilter;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Finds the commit a Log starts at: the commit itself for a repository's Log, the newest commit that changed the path for a path's Log. */
final class LogResolver {
    @NotNull
    private final RepoConfig config;

    LogResolver(@NotNull RepoConfig config) {
        this.config = config;
    }

    /** Null when the repository lacks the commit, or no commit up to it changed the path. */
    @Nullable
    CommitId resolve(@NotNull ResolvedSide side, @NotNull LogMode mode, @NotNull CancelCheck cancel) throws GitException2 {
        Range path = side.getRange();
        if (!path.isLimited()) {
            return config.hasObject(side.getCommitId()) ? side.getCommitId() : null;
        }
        try (RevWalk walk = new RevWalk(config.getRepository())) {
            walk.setTreeFilter(AndTreeFilter.create(PathFilter.create(path.getPath()), TreeFilter.ANY_DIFF));
            walk.setFirstParent(mode == LogMode.FIRST);
            walk.markStart(walk.parseCommit(IdConverter.toObjectId(side.getCommitId())));
            RevCommit commit = cancel.isCancelled() ? null : walk.next();
            return commit != null ? new CommitId(commit.getName()) : null;
        } catch (MissingObjectException e) {
            return null;
        } catch (IOException e) {
            throw new GitException2("Can't read the history of '" + path + "': " + e.getMessage(), e);
        }
    }
}
