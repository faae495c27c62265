package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Pull: fetches the repository of the context from its tracked remote, then merges or rebases its current branch as configured (pull.rebase, branch.&lt;b&gt;.rebase). */
public final class PullFactory implements ActionFactory {
    private final RepoEnvironment environment;

    public PullFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    @Override
    @NotNull
    public String getText() {
        return PullMessages.getPullLabel();
    }

    @Override
    @Nullable
    public Runnable create(@NotNull ActionContext context) {
        final GitFlowContext repo = context.getRepoRef() != null && context instanceof SelectionModel ? ((SelectionModel) context).getContext(false) : null;
        return repo == null || !hasPullSource(repo) ? null : () -> executor(repo).runForRepositories(Collections.singleton(repo.getRepoKey()));
    }

    /** Whether the repository has something to pull from: a remote or an SVN remote. */
    static boolean hasPullSource(@NotNull GitFlowContext repo) {
        return !RepoJobFactory.remoteNames(repo).isEmpty() || !repo.getConfig().getSubsections("svn-remote").isEmpty();
    }

    @NotNull
    PullExecutor executor(@NotNull GitFlowContext repo) {
        return new PullExecutor(null, new PullRunner(environment, () -> repo, views()), environment, notifier(), () -> false, environment.getFileHistory());
    }

    /** The Pull of the toolbar and the Remote menu (the window's repository or its selected submodule): the first-commit action. */
    @NotNull
    PullCommandAction action(@NotNull ActionScope scope) {
        final FactoryAction pull = new FactoryAction(this, scope);
        return new PullCommandAction(pull, pull, environment, null, () -> scope.getContext() instanceof SelectionModel selection ? selection.getContext(false) : null,
                                     notifier(), () -> false, views(), environment.getFileHistory());
    }

    @NotNull
    private Notifier notifier() {
        return message -> MessageBox.showInfo("sgPullNotice", getText(), String.valueOf(message), null, false, environment.getUiContext());
    }

    @NotNull
    private Sink views() {
        return new Sink() {
            @Override
            public void refresh(@NotNull java.nio.file.Path root, @NotNull Category category, boolean force) {
                org.eclipse.swt.widgets.Display.getDefault().asyncExec(environment.getRefresher()::refreshAll);
            }

            @Override
            public void refreshAll(@NotNull Category category, @Nullable java.nio.file.Path except, boolean force) {
                org.eclipse.swt.widgets.Display.getDefault().asyncExec(environment.getRefresher()::refreshAll);
            }
        };
    }
}
