// Stands in for the svngitkit commit helpers: a CommitBuilder copied from a commit, commit parsing and first-parent history.
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

public final class CommitBuilderFactory {
    private CommitBuilderFactory() {
    }

    /** A builder with the tree, parents, author, committer, encoding and message of {@code commit}. */
    @NotNull
    public static CommitBuilder create(@NotNull RevCommit commit) {
        CommitBuilder builder = new CommitBuilder();
        builder.setTreeId(commit.getTree());
        builder.setParentIds(commit.getParents());
        builder.setAuthor(commit.getAuthorIdent());
        builder.setCommitter(commit.getCommitterIdent());
        builder.setEncoding(commit.getEncoding());
        builder.setMessage(commit.getFullMessage());
        return builder;
    }

    @NotNull
    public static RevCommit parseCommit(@NotNull RevWalk walk, @NotNull AnyObjectId id) throws VcsException {
        try {
            return walk.parseCommit(id);
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
    }

    /** {@code commit} and its first-parent ancestors, newest first. */
    @NotNull
    public static List<RevCommit> getHistory(@NotNull Repository2 repository, @NotNull RevCommit commit) throws VcsException {
        List<RevCommit> history = new ArrayList<>();
        try (RevWalk walk = new RevWalk(repository.getRepository())) {
            RevCommit current = walk.parseCommit(commit);
            while (current != null) {
                history.add(current);
                current = current.getParentCount() > 0 ? walk.parseCommit(current.getParent(0)) : null;
            }
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
        return history;
    }
}
