/*
 * Action, enabled with an empty selection and for any repository, that refreshes the main
 * category. It refreshes the selected context's path when there is a context, and otherwise calls
 * refreshAll with a null argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RepoRefreshTask extends FileActionBase {
    private final Sink sink;

    public RepoRefreshTask(SelectionModel repo, Sink sink) {
        super(repo);
        this.sink = sink;
        this.update();
    }

    @Override
    protected boolean allowsEmpty() {
        return true;
    }

    protected boolean accepts(@NotNull SelectionModel repo) {
        return true;
    }

    @Override
    protected void run(@NotNull Object input) { SelectionModel repo = (SelectionModel) input;
        GitFlowContext repoContext = repo.getContext(false);
        if (repoContext != null) {
            this.sink.refresh(repoContext.getPath(), Category.main, true);
        } else {
            this.sink.refreshAll(Category.main, null, true);
        }
    }
}
