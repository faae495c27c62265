package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks in the background whether the HEAD commit can be amended, and asks before amending a pushed commit.
 */
final class AmendCheck {

    @Nullable
    private String error;
    private boolean pushed;

    public void check(@NotNull RepoContext4 env, @NotNull AmendSupport support, @NotNull CancelFlag cancel) throws GitException2 {
        Repository repository = env.getRepoConfig().getRepository();
        ObjectId head = Ancestry.resolve(repository, BranchName.HEAD);
        if (head == null) {
            error = "There is no commit yet which could be amended.";
            return;
        }
        pushed = support.isPushed(repository, head, cancel);
    }

    /** Why the commit can't be amended, null if it can. */
    @Nullable
    public String getError() {
        return error;
    }

    public void confirmAndRun(@NotNull String title, @NotNull UiContext ui, @NotNull Runnable amend) {
        if (!pushed || MessageBox.confirm("sgCommitAmendPushed", title, "Do you want to amend a pushed commit?",
                                          "The last commit has already been pushed. Amending it rewrites published history: you will have to force-push, which affects others who work with the branch.",
                                          "Amend", true, ui)) {
            amend.run();
        }
    }
}
