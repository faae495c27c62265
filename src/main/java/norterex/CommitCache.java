/*
 * Keeps a lazily filled map from commit id to parsed JGit commit for one repository. getCommit
 * answers from the map when it can; only on a miss does it open a short-lived RevWalk, parse the
 * commit and store it.
 */
package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The commits of a {@link Provider}'s repository, parsed once and kept by id. */
public final class CommitCache {
    private final Repository repository;
    private final Map<CommitId, RevCommit> commits = new HashMap<>();

    CommitCache(@NotNull Repository repository) {
        this.repository = repository;
    }

    /** The commit, or null when the repository does not have it. */
    @Nullable
    public synchronized RevCommit getCommit(@NotNull CommitId commitId) {
        // The method is synchronized, and it is the only code that touches the plain HashMap, so
        // concurrent callers never read the map while another thread is storing into it.
        RevCommit commit = commits.get(commitId);
        if (commit != null) {
            return commit;
        }
        try (RevWalk walk = new RevWalk(repository)) {
            commit = walk.parseCommit(IdConverter.toObjectId(commitId));
        } catch (MissingObjectException | IncorrectObjectTypeException e) {
            // An id the repository lacks, or one that names an object which is not a commit,
            // yields null and is not cached, so a later call asks the repository again.
            return null;
        } catch (IOException e) {
            // Any other read failure is rethrown unchecked, carrying the id and the cause's
            // message.
            throw new LogRuntimeException("Cannot read commit " + commitId + ": " + e.getMessage());
        }
        commits.put(commitId, commit);
        return commit;
    }
}
