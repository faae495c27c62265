/*
 * Runs in the background before a merge, cherry-pick or revert commit. It checks the repository
 * for unresolved conflicts and, if there are none, reads every change and hands it to commitMerge
 * on the UI thread. Both outcomes are returned as a UI task rather than acted on here.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Before committing a merge (or a cherry-pick or revert) in the background: refuses while conflicts are unresolved,
 * otherwise collects all changes (git commits all of them in this state) and opens the commit dialog.
 */
final class PrepareMergeCommitTask implements ClientTask {

    private final CommitAction owner;
    private final CommitTarget target;
    private final RepositoryStateType stateType;
    @Nullable
    private final String note;

    PrepareMergeCommitTask(@NotNull CommitAction owner, @NotNull CommitTarget target, @NotNull CommitController commitHelper, @NotNull Notifier notifier,
                           @NotNull RepositoryStateType stateType, @NotNull Set repositories, @Nullable String note, @NotNull UiContext ui) {
        this.owner = owner;
        this.target = target;
        this.stateType = stateType;
        this.note = note;
    }

    @Nullable
    @Override
    public EdtTask run(@NotNull Object factory, @NotNull CommandResult commandResult, @NotNull CancelFlag signal, @NotNull UiContext uiContext) throws GitException2 {
        GitFlowContext session = target.getRepository();
        CommitContents contents;
        try (RepoContext4 env = ((ClientEnvironmentFactory) factory).createClientEnvironment(session.getRepoKey())) {
            // A conflict stops the work here: the returned task only shows the error, and nothing
            // is committed.
            if (new DiffStatusCommand(env.getRepoKey(), env).hasConflicts()) {
                return ui -> MessageBox.showError("sgCommitMergeConflicts", CommitTitle.get(), "Can't commit with unresolved conflicts.",
                                                  "Please resolve all conflicts and stage the results before committing.", false, ui);
            }
            // Range.ROOT reads the whole repository, and nothing is filtered by staging, unlike a
            // plain commit.
            contents = CommitContents.ofRepository(session, PrepareCommitTask.readChanges(session, env, Range.ROOT, signal));
        }
        return ui -> {
            // The note, when given, is shown before the merge commit dialog opens.
            if (note != null) {
                MessageBox.showInfo("sgCommitAllStagedChanges", CommitTitle.get(), "All staged changes will be committed.", note, false, ui);
            }
            owner.commitMerge(stateType, contents, session, owner.messageSource, null, ui);
        };
    }
}
