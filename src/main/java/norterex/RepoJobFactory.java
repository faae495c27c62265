package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A job of the Branch and Remote menus on the repository of the context: asks for its values in a dialog, then runs its git
 * step on the window's job queue (the commands show in the output view) and refreshes the window's views afterwards.
 */
abstract class RepoJobFactory implements ActionFactory {
    protected final RepoEnvironment environment;
    private final String text;

    protected RepoJobFactory(@NotNull RepoEnvironment environment, @NotNull String text) {
        this.environment = environment;
        this.text = text;
    }

    @Override
    @NotNull
    public String getText() {
        return text;
    }

    @Override
    @Nullable
    public Runnable create(@NotNull ActionContext context) {
        final GitFlowContext repo = context.getRepoRef() != null && context instanceof SelectionModel ? ((SelectionModel) context).getContext(false) : null;
        if (repo == null || !appliesTo(repo, (SelectionModel) context)) {
            return null;
        }
        return () -> {
            final Step step = ask(repo, (SelectionModel) context, environment.getUiContext());
            if (step != null) {
                environment.getGitContext().run(new Job(repo.getRepoKey(), text.replace("...", ""), step, environment.getRefresher()), new ActionLabel(text.replace("...", "")));
            }
        };
    }

    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return true;
    }

    /** Asks for the job's values: the step to run, null when cancelled. */
    @Nullable
    protected abstract Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui);

    /** The short names of the repository's local and remote branches. */
    @NotNull
    static List<String> branchNames(@NotNull GitFlowContext repo) {
        return repo.getRefs().getBranchState(true).stream().map(BranchName::getName).collect(Collectors.toList());
    }

    /** The branch of that short name, else the name as git takes it (a tag, a commit). */
    @NotNull
    static Branch toRef(@NotNull GitFlowContext repo, @NotNull String name) {
        return repo.getRefs().getBranchState(true).stream().filter(branch -> branch.getName().equals(name)).findFirst().map(Branch.class::cast).orElse(() -> name);
    }

    /** The names of the repository's remotes. */
    @NotNull
    static List<String> remoteNames(@NotNull GitFlowContext repo) {
        return repo.getConfig().getSubsections("remote").stream().sorted().collect(Collectors.toList());
    }

    /** The remote to work on: the only one, else the one chosen in a dialog (null when cancelled). */
    @Nullable
    static String askRemote(@NotNull GitFlowContext repo, @NotNull String title, @NotNull UiContext ui) {
        final List<String> remotes = remoteNames(repo);
        if (remotes.size() == 1) {
            return remotes.get(0);
        }
        final List<String> values = new JobDialog("sgRemoteChoice", title, "Choose the remote.", "OK", ui).choice("Remote:", remotes, 0).ask();
        return values == null ? null : values.get(0);
    }

    @FunctionalInterface
    interface Step {
        /** Runs the git commands; a notice to show afterwards, or null. */
        @Nullable
        String run(@NotNull RepoContext4 repo, @NotNull ProgressMonitor3 monitor) throws GitException2;
    }

    /** Runs a step on a repository, then refreshes the views (and shows the step's notice) on the UI thread. */
    static final class Job extends SingleRepoOperation {
        private final String name;
        private final Step step;
        private final Refresher refresher;

        Job(@NotNull RepoKey repo, @NotNull String name, @NotNull Step step, @NotNull Refresher refresher) {
            super(repo);
            this.name = name;
            this.step = step;
            this.refresher = refresher;
        }

        @Override
        @NotNull
        protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener,
                                              @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
            result.setText(name);
            final String notice;
            try {
                notice = step.run(environment, task.getMonitor());
            }
            finally {
                listener.notifyChanged(path, TreeNode.FULL, true);
            }
            return ui -> {
                refresher.refreshAll();
                if (notice != null) {
                    MessageBox.showInfo("sgJobNotice", name, notice, null, false, ui);
                }
            };
        }
    }
}
