/*
 * Submits the compare chosen in CompareWithWorkingTreeDialog: the repository file at the chosen
 * commit against the selected local file. It uses the owning action's runner, repository, listener
 * and options.
 */
package norterex;

import java.util.Collections;
import java.util.List;

class OpenCompareTask extends AbstractTask {
    final CompareWithWorkingTreeDialog dialog;
    final RevisionSide repoRevision;
    final ConfirmActionPair previousInfo;
    final RevisionSide previousRevision;
    final FileChange file;
    final RepoKey workingTree;
    final CompareFileAction owner;

    OpenCompareTask(CompareFileAction owner, CompareWithWorkingTreeDialog dialog, RevisionSide repoRevision, ConfirmActionPair previousInfo, RevisionSide previousRevision, FileChange file, RepoKey workingTree) {
        this.owner = owner;
        this.dialog = dialog;
        this.repoRevision = repoRevision;
        this.previousInfo = previousInfo;
        this.previousRevision = previousRevision;
        this.file = file;
        this.workingTree = workingTree;
    }

    @Override
    protected void execute() {
        // Throws IllegalStateException if the dialog has no located local file.
        Range localFile = this.dialog.getLocalFile();
        boolean before = this.dialog.isConfirmed();
        CommitId commitId = this.repoRevision.getCommitId();
        ResolvedSide resolved;
        if (before) {
            Range previousPath = this.previousInfo != null ? (Range)this.previousInfo.first : null;
            CommitId previousCommitId = this.previousRevision != null ? this.previousRevision.getCommitId() : null;
            // Before uses the previous commit with the file's earlier path. If either part is
            // missing, it falls back to the file's own commit and path, exactly as After does.
            resolved = previousPath != null && previousCommitId != null ? new ResolvedSide(previousCommitId, previousPath) : new ResolvedSide(commitId, this.file.getPath());
        } else {
            resolved = new ResolvedSide(commitId, this.file.getPath());
        }

        DiffSide repoSide = DiffSide.ofCommit(resolved.getCommitId(), resolved.getPath(), false);
        DiffSide localSide = DiffSide.ofLocalFile(localFile);
        List pairs = Collections.singletonList(new DiffPair(repoSide, localSide));
        // The single-pair request passes true as its fourth argument, as every one-pair compare in
        // this package does.
        this.owner.commandRunner.submit(new CompareRequest(pairs, this.owner.repository, this.workingTree, true, this.owner.compareOptions, this.owner.changeListener, this.owner.diffOptions));
    }
}
