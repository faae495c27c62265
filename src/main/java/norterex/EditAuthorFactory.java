package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Edit Author: the author dialog of {@link EditAuthorContribution} for the selected commit of the current branch. */
public final class EditAuthorFactory extends HistoryJobFactory {

    public EditAuthorFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Edit Author...");
    }

    @Nullable
    @Override
    protected CommandProvider createJob(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, @NotNull UiContext ui) {
        final CommitInfo info = readCommit(repo, commits.get(0));
        final OutgoingCommitItem item = new OutgoingCommitItem() {
            public GitFlowContext getRepository() {
                return repo;
            }

            public CommitId getCommitId() {
                return commits.get(0);
            }

            public String getAuthorName() {
                return info.getOwner().getName();
            }

            public String getAuthorEmail() {
                return info.getOwner().getEmail();
            }

            public String getMessage() {
                return info.getBody();
            }
        };
        // the dialog's task runs the rewrite (EditCommitAuthor) on the window's job queue
        new EditAuthorContribution(environment, environment.getGitContext()).openEditDialog(() -> item);
        return null;
    }
}
