// Stands in for the svngitkit ref updater: moves a branch ref (or HEAD's branch) of a Repository2 to a commit.
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.RefUpdate;
import org.jetbrains.annotations.NotNull;

public final class RefUpdater {
    private final Repository2 repository;
    private final LogEntry2 branch;
    private final CommitRef target;

    public RefUpdater(@NotNull Repository2 repository, @NotNull LogEntry2 branch, @NotNull CommitRef target) {
        this.repository = repository;
        this.branch = branch;
        this.target = target;
    }

    public void update(@NotNull ProgressCallback callback) throws VcsException {
        try {
            RefUpdate update = repository.getRepository().updateRef(branch.getRefName());
            update.setNewObjectId(CommitRef.toObjectId(target));
            update.setForceUpdate(true);
            update.setRefLogMessage("svn: update " + branch.getName(), false);
            RefUpdate.Result result = update.update();
            if (result == RefUpdate.Result.LOCK_FAILURE || result == RefUpdate.Result.IO_FAILURE || result == RefUpdate.Result.REJECTED) {
                throw new VcsException("Can't update " + branch.getRefName() + ": " + result);
            }
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
        callback.onDone();
    }
}
