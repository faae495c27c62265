/*
 * Reports whether a branch's commit in the held RefRange differs from the commit the config
 * resolves. The result is true only when the RefRange has a commit that is not equal; a null
 * config commit counts as changed, and any LogRuntimeException gives false.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PushStatusChecker {

    private final RefRange repository;

    PushStatusChecker(@NotNull final RefRange repository) {
        this.repository = repository;
    }

    public boolean isChanged(@NotNull BranchName branch, @NotNull RepoConfig config) {
        try {
            final CommitId remoteCommit = config.resolveCommit(branch);
            final CommitId commitId = repository.getCommitId(branch);
            return commitId != null && !Objects.equals(commitId, remoteCommit);
        } catch (LogRuntimeException e) {
            return false;
        }
    }
}
