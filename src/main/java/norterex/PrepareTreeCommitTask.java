/*
 * Re-reads the repository's changes in the background and keeps the selected files that still have
 * changes. It then opens the commit dialog on the UI thread with both the fresh contents and the
 * original selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Brings the states of the selected files of one repository up to date in the background, then opens the commit
 * dialog for those that have changes.
 */
final class PrepareTreeCommitTask implements ClientTask {

    private final CommitAction owner;
    private final GitFlowContext session;
    private final CommitContents transfer;

    PrepareTreeCommitTask(@NotNull CommitAction owner, @NotNull GitFlowContext repository, @NotNull Notifier notifier, @NotNull GitFlowContext session, @NotNull CommitContents transfer) {
        this.owner = owner;
        this.session = session;
        this.transfer = transfer;
    }

    @Nullable
    @Override
    public EdtTask run(@NotNull Object factory, @NotNull CommandResult commandResult, @NotNull CancelFlag signal, @NotNull UiContext uiContext) throws GitException2 {
        // Keyed by path, so each selected file is looked up in one step.
        Map<Range, SelectionNode> changed = new HashMap<>();
        try (RepoContext4 env = ((ClientEnvironmentFactory) factory).createClientEnvironment(session.getRepoKey())) {
            for (SelectionNode file : PrepareCommitTask.readChanges(session, env, Range.ROOT, signal)) {
                changed.put(file.getPath(), file);
            }
        }
        List<SelectionNode> files = new ArrayList<>();
        // Keeps the selection's order: a selected file that is no longer changed is left out, and
        // its current state replaces the selected one.
        for (SelectionNode selected : transfer.getFiles()) {
            SelectionNode current = changed.get(selected.getPath());
            if (current != null) {
                files.add(current);
            }
        }
        CommitContents current = CommitContents.of(files);
        return ui -> owner.finishCommit(session, current, transfer, false, null, new CommitOptions(), ui);
    }
}
