/*
 * Refresh action that, when exactly one commit is selected, refreshes only the selected ref's
 * range, or else the selected file change's path. For any other selection it falls back to
 * RefreshBase. The targeted refresh is a RefreshRunnable keyed by repository root and range, run
 * through the git context taken from the environment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ScopedRefreshTask extends RefreshBase {
    private final AbortMarker actionHost;
    final Scope scope;
    private final DiffOptions handler;

    public static RefreshBase create(SelectionModel context, RepoEnvironment environment, Scope scope, @NotNull DiffOptions handler) {
        RefSource refKey = new RefSource(scope, environment);
        return new ScopedRefreshTask(context, refKey, environment.getGitContext(), scope, handler);
    }

    private ScopedRefreshTask(SelectionModel context, RefSource refKey, AbortMarker actionHost, Scope scope, @NotNull DiffOptions handler) {
        super(refKey, context, false);
        this.actionHost = actionHost;
        this.scope = scope;
        this.handler = handler;
        this.updateState();
    }

    @Override
    protected boolean accepts(@NotNull SelectionModel context) {
        // A single-commit selection is accepted only when the repository is available and a file
        // change or a ref is selected, which refreshRepo relies on.
        if (context.hasCommitSelection() && !context.hasMultipleCommits()) {
            return context.isRepositoryAvailable(true) && (context.getSelectedFileChange() != null || context.getRefSelection().getSelectedRef() != null);
        }
        return super.accepts(context);
    }

    @Override
    protected void refreshRepo(@NotNull SelectionModel repo) {
        Range range;
        if (repo.hasCommitSelection() && !repo.hasMultipleCommits()) {
            // The selected ref takes precedence over the file change. The Check.notNull relies on
            // accepts having ensured that one of the two exists.
            RefSpec refSpec = repo.getRefSelection().getSelectedRef();
            if (refSpec != null) {
                range = refSpec.getRange();
            } else {
                FileChange fileChange = (FileChange)Check.notNull(repo.getSelectedFileChange());
                range = fileChange.getPath();
            }
            RefKeyPath refKey = RefKeyPath.keyOf(repo.getRepository().getRoot(), range);
            this.actionHost.run(new RefreshRunnable(this, this.handler, refKey));
        } else {
            super.refreshRepo(repo);
        }
    }
}
