/*
 * Snapshots a selected commit for history-editing actions. The constructor reads the commit's data
 * and whether it was pushed once, and the getters serve only those stored values. isTrusted is the
 * negation of the stored pushed flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A commit selected in the Log as the history-editing actions get it (the value of their {@link Selection}). */
public final class OutgoingCommit implements OutgoingCommitItem, SelectionItem, CommitItemInfo {
    private final GitFlowContext repository;
    private final CommitId commitId;
    private final CommitInfo info;
    private final boolean pushed;

    /** Reads the commit and whether a remote-tracking branch contains it. */
    public OutgoingCommit(@NotNull GitFlowContext repository, @NotNull CommitId commitId, @NotNull RepoContext4 context) throws GitException2 {
        this.repository = repository;
        this.commitId = commitId;
        // Read once here; the author and message getters use this snapshot, not the repository.
        this.info = context.getRepoConfig().getCommit(commitId);
        // Computed eagerly with CancelFlag.NONE, so this check cannot be cancelled. A git failure
        // makes the constructor throw GitException2.
        this.pushed = new AmendSupport().isPushed(context.getRepoConfig().getRepository(), new CommitRef(commitId).getObjectId(), CancelFlag.NONE);
    }

    @NotNull
    @Override
    public GitFlowContext getRepository() {
        return repository;
    }

    @NotNull
    @Override
    public CommitId getCommitId() {
        return commitId;
    }

    @Nullable
    @Override
    public String getAuthorName() {
        return info.getOwner().getName();
    }

    @Nullable
    @Override
    public String getAuthorEmail() {
        return info.getOwner().getEmail();
    }

    @NotNull
    @Override
    public String getMessage() {
        return info.getBody();
    }

    @Override
    public boolean isTrusted() {
        // True only when the construction-time check found the commit not pushed.
        return !pushed;
    }
}
