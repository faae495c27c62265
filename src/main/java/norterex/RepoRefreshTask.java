package norterex;

import org.jetbrains.annotations.NotNull;

final class RepoRefreshTask extends FileActionBase {
    private final Sink sink;

    public RepoRefreshTask(SelectionModel repo, Sink sink) {
        super(repo);
        this.sink = sink;
        this.updateState();
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected boolean accepts(@NotNull SelectionModel repo) {
        return true;
    }

    @Override
    protected void refreshRepo(@NotNull SelectionModel repo) {
        GitFlowContext repoContext = repo.getContext(false);
        if (repoContext != null) {
            this.sink.refresh(repoContext.getPath(), Category.main, true);
        } else {
            this.sink.refreshAll(Category.main, null, true);
        }
    }
}
