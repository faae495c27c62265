/*
 * Builds the toolbar's push drop-down for a selection. create resolves the repository and its
 * bound remote up front. It returns a runnable that opens a menu at the cursor holding the push
 * action, a direct push to the bound remote when there is one, and the set-push-target action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The toolbar's push drop-down: Push, Push to the remote the current branch is bound to (when it is), and Set Push Target. */
public final class PushMenuFactory implements ActionFactory {
    private final FactoryAction pushAction;
    private final FactoryAction bindingAction;
    private final RepoEnvironment environment;

    public PushMenuFactory(@NotNull FactoryAction pushAction, @NotNull FactoryAction bindingAction, @NotNull RepoEnvironment environment) {
        this.pushAction = pushAction;
        this.bindingAction = bindingAction;
        this.environment = environment;
    }

    @Override
    @NotNull
    public String getText() {
        return "Push";
    }

    @Override
    @Nullable
    public Runnable create(@NotNull ActionContext context) {
        // A repository is found only for a selection context with a repository reference. Any
        // other context, or no shell to host the menu, returns null and so no menu.
        final GitFlowContext repo = context.getRepoRef() != null && context instanceof SelectionModel ? ((SelectionModel) context).getContext(false) : null;
        if (repo == null || environment.getUiContext().getShell() == null) {
            return null;
        }
        final BranchName branch = repo.getHeadBranch();
        // A detached HEAD has no branch, so there is no bound remote and no direct push entry. The
        // binding is read here at create time and captured, not re-read when the menu opens.
        final String bound = branch == null ? null : PushBindingFactory.boundRemote(repo, branch);
        return () -> {
            final Menu2 menu = new Menu2(false, environment.getUiContext().getShell());
            // Both factory actions are updated on every opening, just before they are added to the
            // new menu.
            pushAction.update();
            menu.add(pushAction);
            if (bound != null) {
                menu.add(new ActionBase("Push to '" + bound + "'") {
                    @Override
                    protected void perform() {
                        // PushFactory.push runs with mode off and no tags. It targets the branch's
                        // merge ref when branch.<name>.remote names this remote, else the same
                        // branch name there.
                        environment.getGitContext().run(new RepoJobFactory.Job(repo.getRepoKey(), "Push", PushFactory.push(bound, branch), environment.getRefresher()),
                                                        new ActionLabel("Push"));
                    }
                });
            }
            bindingAction.update();
            menu.add(bindingAction);
            menu.showAtCursor();
        };
    }
}
