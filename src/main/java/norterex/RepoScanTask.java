/*
 * Starts a ScanJob for the repository and options taken from RepoScanSettings, passing on the
 * status, tree and error collaborators given at construction. The job receives a ScanCompletion
 * holding this task, the job and the repository, which reports the job's found repositories when
 * it runs. The selected node is not read, and the operation is always applicable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a scan job for the configured repository.
 */
public final class RepoScanTask extends SelectionOperation<RepoNode> {

    private final RepoScanSettings settings;
    private final TaskRunner statusSource;
    private final TreeSource treeSource;
    private final UiContext errorHandler;
    public RepoScanTask(@NotNull RepoNode node, @NotNull RepoScanSettings settings,
                        @NotNull TaskRunner statusSource, @NotNull TreeSource treeSource,
                        @NotNull UiContext errorHandler) {
        super(node);
        this.settings = settings;
        this.statusSource = statusSource;
        this.treeSource = treeSource;
        this.errorHandler = errorHandler;
        initialize();
    }

    @Override
    protected void performTask(@NotNull RepoNode node) {
        // The repository and options are read from settings on each run, not at construction, so
        // changes made between runs take effect.
        RepositoryRef repository = settings.getRepository();
        ScanJob searchTask = new ScanJob(repository, settings.getOptions(),
                statusSource, treeSource, errorHandler);
        searchTask.execute(new ScanCompletion(this, searchTask, repository));
    }

    @Override
    protected boolean isApplicable(@NotNull RepoNode node) {
        return true;
    }
}
