package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rewrites the current branch from the oldest selected commit on with a todo list made from the selection: squash,
 * drop, move, set dates (the sequence-editor rebase of {@link RewriteCommitsOperation}).
 */
final class RewriteCommits extends RewriteCommitsOperation {

    interface Plan {
        /** The todo list ({@link CommitExecutions}) for the branch's commits to replay (oldest first) and the selected ones. */
        @NotNull
        List plan(@NotNull List<CommitId> commits, @NotNull List<CommitId> selected, @NotNull RepoConfig repo);
    }

    private final List<CommitId> selected;
    private final boolean withParents;
    private final Plan plan;
    private RepoConfig repo;

    RewriteCommits(@NotNull String title, @NotNull GitFlowContext flowContext, @NotNull List<CommitId> selected, boolean withParents, @NotNull Plan plan,
                   @NotNull AbortResultMarker gitContext, @NotNull ErrorHandler config, @NotNull UiContext progress) {
        super(title, flowContext, gitContext, config, progress);
        this.selected = selected;
        this.withParents = withParents;
        this.plan = plan;
    }

    @NotNull
    @Override
    protected CommitSelection computeSelection(@NotNull RepoConfig repo) throws GitException2 {
        this.repo = repo;
        final Set<CommitId> commits = new LinkedHashSet<>();
        for (CommitId id : selected) {
            commits.addAll(EditCommitMessageWithCallback.selectCommit(id, repo).first);
            if (withParents) {
                commits.add((CommitId) repo.getCommit(id).getParents().get(0));
            }
        }
        return new CommitSelection(commits, null);
    }

    @NotNull
    @Override
    protected ConfirmActionPair buildPlan(@NotNull List commits, @Nullable Object selectionData) {
        return new ConfirmActionPair(plan.plan(commits, selected, repo), 0);
    }

    /** The selected commits left out. */
    @NotNull
    static List drop(@NotNull List<CommitId> commits, @NotNull List<CommitId> selected, @NotNull RepoConfig repo) {
        final List todo = new ArrayList();
        commits.stream().filter(id -> !selected.contains(id)).forEach(id -> todo.add(CommitExecutions2.ofCommit(id)));
        return todo;
    }

    /** The selected commits folded into the oldest of them, with their messages one after the other. */
    @NotNull
    static List squash(@NotNull List<CommitId> commits, @NotNull List<CommitId> selected, @NotNull RepoConfig repo) {
        final List<CommitId> squashed = new ArrayList<>(commits);
        squashed.retainAll(selected);
        final StringBuilder message = new StringBuilder();
        for (CommitId id : squashed) {
            final CommitInfo info = repo.getCommit(id);
            message.append(message.length() > 0 ? "\n\n" : "").append(info.getBody().trim());
        }
        final List todo = new ArrayList();
        for (CommitId id : commits) {
            if (id.equals(squashed.get(0))) {
                todo.add(CommitExecutions2.ofCommits(squashed, Collections.singletonList(new ReplaceMessageExec(message.toString()))));
            }
            else if (!squashed.contains(id)) {
                todo.add(CommitExecutions2.ofCommit(id));
            }
        }
        return todo;
    }

    /** The selected commit swapped with its child ({@code down}: with its parent). */
    @NotNull
    static Plan move(boolean down) {
        return (commits, selected, repo) -> {
            final List<CommitId> order = new ArrayList<>(commits);
            final int index = order.indexOf(selected.get(0));
            final int other = down ? index - 1 : index + 1;
            if (index >= 0 && other >= 0 && other < order.size()) {
                Collections.swap(order, index, other);
            }
            final List todo = new ArrayList();
            order.forEach(id -> todo.add(CommitExecutions2.ofCommit(id)));
            return todo;
        };
    }

    /** The selected commits get the author and/or committer date {@code date} (as git reads it). */
    @NotNull
    static Plan dates(@NotNull String date, boolean author, boolean committer) {
        final String quoted = "'" + date.replace("'", "'\\''") + "'";
        final TodoExec exec = () -> (committer ? "GIT_COMMITTER_DATE=" + quoted + " " : "") + "git commit --amend --allow-empty --no-verify --no-edit"
                                    + (author ? " --date=" + quoted : "");
        return (commits, selected, repo) -> {
            final List todo = new ArrayList();
            commits.forEach(id -> todo.add(CommitExecutions2.ofCommitAndExecs(id, selected.contains(id) ? List.of(exec) : List.of())));
            return todo;
        };
    }
}
