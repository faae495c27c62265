package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A history job (rebase, cherry-pick, rewrite) on the commits selected in a view ({@link SelectionModel#getCommits} of
 * the context): runs on the window's job queue, then refreshes the window's views.
 */
abstract class HistoryJobFactory implements ActionFactory {
    protected final RepoEnvironment environment;
    private final String text;

    protected HistoryJobFactory(@NotNull RepoEnvironment environment, @NotNull String text) {
        this.environment = environment;
        this.text = text;
    }

    @NotNull
    @Override
    public String getText() {
        return text;
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final SelectionModel selection = context instanceof SelectionModel ? (SelectionModel) context : null;
        final GitFlowContext repo = selection != null && context.getRepoRef() != null ? selection.getContext(false) : null;
        if (repo == null) {
            return null;
        }
        final List<CommitId> commits = new ArrayList<>();
        for (Object item : selection.getCommits(false, false)) {
            final CommitId id = ((TreeItem) item).getCommitId();
            if (id != null) {
                commits.add(id);
            }
        }
        if (!appliesTo(repo, commits)) {
            return null;
        }
        return () -> {
            final CommandProvider job = createJob(repo, commits, environment.getUiContext());
            if (job != null) {
                environment.getGitContext().run(new Refreshing(job, environment.getRefresher()), new ActionLabel(text.replace("...", "")));
            }
        };
    }

    /** Whether the job applies to the repository and its selected commits (default: one commit, nothing in progress). */
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits) {
        return commits.size() == 1 && repo.getStateType() == RepositoryStateType.NONE;
    }

    /** The job to run (asking for its values first), null when cancelled. */
    @Nullable
    protected abstract CommandProvider createJob(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, @NotNull UiContext ui);

    /** The commit as the repository has it now. */
    @NotNull
    protected CommitInfo readCommit(@NotNull GitFlowContext repo, @NotNull CommitId commit) {
        try (RepoContext4 context = environment.getEnvironment().createClientEnvironment(repo)) {
            return context.getRepoConfig().getCommit(commit);
        }
    }

    /** Replays the current branch from the oldest of {@code commits} on with the todo list {@code plan} makes. */
    @NotNull
    protected RewriteCommits rewrite(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, boolean withParents, @NotNull RewriteCommits.Plan plan, @NotNull UiContext ui) {
        return new RewriteCommits(text.replace("...", ""), repo, commits, withParents, plan, environment.getGitContext(), environment.getFileHistory(), ui);
    }

    /** Runs a job, then refreshes the views (also after a job that stopped at a conflict). */
    private static final class Refreshing implements CommandProvider {
        private final CommandProvider job;
        private final Refresher refresher;

        Refreshing(@NotNull CommandProvider job, @NotNull Refresher refresher) {
            this.job = job;
            this.refresher = refresher;
        }

        @NotNull
        @Override
        public Set getCommandNames() {
            return job.getCommandNames();
        }

        @Nullable
        @Override
        public EdtTask perform(@NotNull Object environment, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result,
                               @NotNull CancelFlag flag) throws GitException2 {
            try {
                return job.perform(environment, command, listener, result, flag);
            }
            finally {
                AppServices.runOnUiThread(refresher::refreshAll);
            }
        }
    }
}
