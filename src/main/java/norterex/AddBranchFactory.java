/*
 * Builds the Runnable of the Add Branch action. create() returns null without a repository and
 * fixes the start point. The Runnable opens a rename-style dialog whose applyRename checks the
 * name and then submits the checkout as a single-repository Git operation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Add Branch: asks for a name, then creates the branch at the selected branch or tag (else at HEAD) and checks it out (`git checkout -b`)
public final class AddBranchFactory implements ActionFactory {
    private final RepoEnvironment environment;

    public AddBranchFactory(@NotNull ActionEnvironment environment) {
        // The cast requires a RepoEnvironment; any other ActionEnvironment makes construction
        // throw ClassCastException.
        this.environment = (RepoEnvironment) environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Add Branch...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        if (repo == null) {
            return null;
        }
        final BranchItem item = BranchItem.of(context);
        // start is taken when create() runs, so the dialog text and the later checkout use the
        // same start point even if the selection changes meanwhile.
        final BranchName start = item != null ? item.getBranch() : BranchName.HEAD;
        return () -> new RenameDialogBase(environment.getUiContext(), "sgAddBranch", "Name", "", "Add Branch",
                                          "Enter the name of the new branch at '" + start.getName() + "' in " + repo.getName() + ".") {
            @Override
            protected void applyRename(@NotNull String newName, @NotNull String oldName) throws VetoException {
                // The name check runs before the operation is submitted, so a rejected name stops
                // here without starting any Git work.
                BranchNameCheck.check(newName, context);
                environment.getGitContext().run(new SingleRepoOperation(repo) {
                    @Override
                    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 env, @NotNull GitCommand2 command, @NotNull CommandListener2 listener,
                                                          @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
                        // The checkout creates newName at start in the repository path; returning
                        // null gives no follow-up EdtTask.
                        CheckoutExecutor.run(start, false, newName, false, path, env, command, listener, "Add Branch", null, environment, result, cancelFlag, environment.getUiContext());
                        return null;
                    }
                }, new ActionLabel("Add Branch"));
            }
        }.open();
    }
}
