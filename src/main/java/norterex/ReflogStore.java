/*
 * Parses a commit of the wrapped repository from its id, using a fresh RevWalk per call and
 * rethrowing read failures as GitException2 naming the id.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/** Reads the commits a repository's reflogs name; they may have been removed since (gc). */
public final class ReflogStore {
    @NotNull
    private final Repository repository;

    public ReflogStore(@NotNull Repository repository) {
        this.repository = repository;
    }

    @NotNull
    public RevCommit read(@NotNull CommitId commitId) throws GitException2 {
        // The walk is closed after each lookup, so calls share no walk state.
        try (RevWalk walk = new RevWalk(repository)) {
            return walk.parseCommit(IdConverter.toObjectId(commitId));
        } catch (MissingObjectException e) {
            // MissingObjectException extends IOException, so this catch must precede the general
            // one.
            throw new GitException2("Commit " + commitId + " not found.", e);
        } catch (IOException e) {
            throw new GitException2("Cannot read commit " + commitId + ": " + e.getMessage(), e);
        }
    }
}
