/*
 * Action that asks the sink to refresh the log category for the path of the selection's current
 * context.
 */
package norterex;

final class LogRefreshTask extends ActionBase {
    private final SelectionModel repo;
    private final Sink sink;

    public LogRefreshTask(SelectionModel repo, Sink sink) {
        this.repo = repo;
        this.sink = sink;
    }

    @Override
    protected void perform() {
        GitFlowContext gitFlowContext = this.repo.getContext(false);
        this.sink.refresh(gitFlowContext.getPath(), Category.log, true);
    }
}
