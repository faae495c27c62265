/*
 * A completion step handed to a ScanJob. When executed, it takes the job's found repositories and
 * reports them for the stored repository reference through FoundRepository.report.
 */
package norterex;

import java.util.List;

class ScanCompletion extends AbstractTask {
    final ScanJob searchTask;
    final RepositoryRef repositoryRef;
    final RepoScanTask owner;
    ScanCompletion(RepoScanTask owner, ScanJob searchTask, RepositoryRef repos) {
        this.owner = owner;
        this.searchTask = searchTask;
        this.repositoryRef = repos;
    }

    @Override
    protected void execute() {
        List branches = searchTask.getFoundRepositories();
        FoundRepository.report(repositoryRef, branches);
    }
}
