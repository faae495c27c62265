package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** Edit Commit Message: asks for the new message of the selected commit of the current branch and rewrites the branch from it on. */
public final class RewordFactory extends HistoryJobFactory {

    public RewordFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Edit Commit Message...");
    }

    @Nullable
    @Override
    protected CommandProvider createJob(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, @NotNull UiContext ui) {
        final CommitInfo info = readCommit(repo, commits.get(0));
        final String message = CommitMessageEditor.askMessage(info.getBody(), environment.getStore(), ui);
        if (message == null) {
            return null;
        }
        final int end = message.indexOf('\n');
        return new EditCommitMessageWithCallback(repo, commits.get(0), end < 0 ? message : message.substring(0, end).trim(), end < 0 ? null : message.substring(end + 1).trim(),
                                                 environment.getGitContext(), environment.getFileHistory(), () -> {
        }, ui);
    }
}
