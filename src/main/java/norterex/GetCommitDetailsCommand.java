/*
 * Reads each commit id in the list with one JGit RevWalk, in list order, and passes the parsed
 * commit and the repository to the handler. Any read failure becomes a GitException2 that names
 * the repository path.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * Reads commits of a repository and hands each to a handler.
 */
final class GetCommitDetailsCommand {

    @NotNull
    private final RepoConfig repo;

    GetCommitDetailsCommand(@NotNull RepoConfig repo, boolean withBody, boolean withFiles) {
        this.repo = repo;
    }

    void load(@NotNull List commits, @NotNull Repository repository, @NotNull SplitCommitDetailsHandler handler) throws GitException2 {
        // The walk is closed after the last commit or on failure. An IOException on one commit
        // ends the loop, so the commits after it never reach the handler.
        try (RevWalk walk = new RevWalk(repository)) {
            for (Object commit : commits) {
                handler.handle(repository, walk.parseCommit(ObjectId.fromString(((CommitId) commit).getHash())));
            }
        } catch (IOException e) {
            throw new GitException2("Can't read commits of " + repo.getPath() + ".", e);
        }
    }
}
