/*
 * Rewrites the current branch so that one given commit gets a new name and email as author. The
 * plan keeps the commits in order, attaches a set-author step only to the matching commit, and
 * records that commit's position.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets the author of a commit of the current branch by rewriting the history from that commit on.
 */
final class EditCommitAuthor extends RewriteCommitsOperation {

    private final CommitId commit;
    private final String name;
    private final String email;

    EditCommitAuthor(@NotNull GitFlowContext flowContext, @NotNull CommitId commit, @NotNull String name, @NotNull String email, @NotNull AbortResultMarker gitContext,
                     @NotNull ErrorHandler config, @NotNull UiContext progress) {
        super("Edit Author", flowContext, gitContext, config, progress);
        this.commit = commit;
        this.name = name;
        this.email = email;
    }

    @NotNull
    @Override
    protected ConfirmActionPair buildPlan(@NotNull List commits, @Nullable Object selectionData) {
        List todo = new ArrayList();
        int position = 0;
        for (int i = 0; i < commits.size(); i++) {
            CommitId id = (CommitId) commits.get(i);
            boolean edited = id.equals(commit);
            if (edited) {
                // For commits [a, b, c] and commit b, position becomes 1; if commit is not in the
                // list, it stays 0.
                position = i;
            }
            todo.add(CommitExecutions2.ofCommitAndExecs(id, edited ? Collections.singletonList(new SetAuthorExec(name, email)) : Collections.emptyList()));
        }
        return new ConfirmActionPair(todo, position);
    }

    @NotNull
    @Override
    protected CommitSelection computeSelection(@NotNull RepoConfig repo) throws GitException2 {
        // Which commits are rewritten is chosen by EditCommitMessageWithCallback.selectCommit for
        // this commit.
        return EditCommitMessageWithCallback.selectCommit(commit, repo);
    }
}
