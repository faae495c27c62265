package norterex;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.jetbrains.annotations.NotNull;

/**
 * Not all changes of the split commit were committed: either puts the remaining changes into the index (and working
 * tree) for review, or continues the rebase without them.
 */
final class IncompleteSplitHandler implements DialogCallback {

    private final RebaseContinueFlow flow;

    IncompleteSplitHandler(@NotNull RebaseContinueFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onResult(int choice) {
        UiContext ui = flow.rebaseContext.getUiContext();
        if (choice == ConfirmDialog2.SECOND) {
            flow.runRebaseContinue(ui);
        } else if (choice == ConfirmDialog2.FIRST && flow.splitCommit != null) {
            try (RepoContext4 env = flow.rebaseContext.getEnvironment().createClientEnvironment(flow.repository.getRepoKey());
                 Git git = new Git(env.getRepoConfig().getRepository())) {
                git.checkout().setStartPoint(flow.splitCommit.getHash()).setAllPaths(true).call();
            } catch (GitAPIException e) {
                MessageBox.showError("sgRebaseSplitPutChangesIntoIndex", Labels.getTitle(), "Could not put the remaining changes into the index.", e.getMessage(), false, ui);
            }
        }
    }
}
