/*
 * Offers renaming only for a local branch in a context with a repository. The returned runnable
 * opens RenameBranchDialog with a renamer whose validate checks the name through BranchNameCheck
 * and whose apply runs RenameBranchOperation through the Git context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Rename: asks for the new name of the local branch selected in the Branches view, then renames it (`git branch -M`)
public final class RenameBranchFactory implements ActionFactory {
    private final RepoEnvironment environment;

    public RenameBranchFactory(@NotNull ActionEnvironment environment) {
        this.environment = (RepoEnvironment) environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Rename Branch...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final BranchItem item = BranchItem.of(context);
        final RepoRef repo = context.getRepoRef();
        // No selected branch item, no repository, or a branch that is not local all give null, so
        // no action is offered.
        if (item == null || repo == null || !item.getBranch().isLocal()) {
            return null;
        }
        final BranchName branch = item.getBranch();
        final BranchRenamer renamer = new BranchRenamer() {
            @Override
            public void validate(@NotNull String newName) throws VetoException {
                BranchNameCheck.check(newName, context);
            }

            @Override
            public void apply(@NotNull String newName) {
                // repo and branch are captured when create runs, so apply renames the branch that
                // was selected at that moment.
                environment.getGitContext().run(new RenameBranchOperation(repo, branch, newName), new ActionLabel("Rename Branch"));
            }
        };
        return () -> new RenameBranchDialog(repo.getName(), renamer, branch.getName(), "Rename Branch", environment.getUiContext()).open();
    }
}
