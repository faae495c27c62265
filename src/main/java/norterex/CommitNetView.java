/*
 * Read-only access to a commit graph: commits and refs by id or name, commit indexes, parent and
 * child lists, and callback iteration over the parents of one commit or over a set of commits.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitNetView {
    @NotNull
    CommitGraph2 getStore();

    @NotNull
    Set getCommitIds();

    @Nullable
    Commit2 getCommit(@NotNull CommitId commitId);

    @Nullable
    RefEntry2 getRefEntry(@NotNull BranchName name);

    int getCommitIndex(@NotNull Commit2 commit2);

    void forEachParent(@NotNull Commit2 commit2, @NotNull CommitConsumer consumer);

    /**
     * Counts the parents by running forEachParent with a callback that bumps a Counter and returns
     * true to go on; if the callback is never called, the result is 0.
     */
    default int getParentCount(@NotNull Commit2 commit2) {
        final Counter count = new Counter(0);
        forEachParent(commit2, parent -> {
            count.increment();
            return true;
        });
        return count.get();
    }

    @NotNull
    PushState getCommitAttrs(@NotNull Commit2 commit2);

    @NotNull
    ConflictSides getParentList(@NotNull CommitId commitId);

    @NotNull
    ConflictSides getChildList(@NotNull Commit2 commit2);

    @Nullable
    CommitId getHeadId();

    @Nullable
    CommitId getRefTarget(@NotNull BranchName name);

    @NotNull
    Set getRefNames();

    void forEachCommit(@NotNull Set commitSet, @NotNull CommitProcessor processor);

    int getSize();
}
