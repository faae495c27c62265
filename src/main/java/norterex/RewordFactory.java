package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** Edit Commit Message: the first-commit {@link EditMessageAction} on the selected commit of the current branch (asks, then rewrites the branch from it on). */
public final class RewordFactory extends HistoryJobFactory {

    public RewordFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Edit Commit Message...");
    }

    @Nullable
    @Override
    protected CommandProvider createJob(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, @NotNull UiContext ui) {
        final Selection selection;
        try (RepoContext4 context = environment.getEnvironment().createClientEnvironment(repo)) {
            selection = new Selection(commits.get(0), null, SelectionMode.SET, new OutgoingCommit(repo, commits.get(0), context), repo.getRepoKey());
        } catch (GitException2 e) {
            MessageBox.showError("sgHistoryEditCommitMessage", "Edit Commit Message", e.getMessage(), null, false, ui);
            return null;
        }
        final ActionContext context = new ActionContext() {
            public RepoRef getRepoRef() {
                return new RepoRef(repo.getPath());
            }

            public Selection getSelection() {
                return selection;
            }

            public Selection getItem(boolean singleOnly) {
                return selection;
            }
        };
        // the action asks for the message (and, for a pushed commit, for confirmation); its rewrite runs on the window's job queue
        new EditMessageAction(context, environment, (HistoryEditRunner) environment.getGitContext()).start();
        return null;
    }
}
