/*
 * Wraps one CommitId as a sidebar tree node; its name and its text are the commit's hash string as
 * getHash returns it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A single commit in the Branches sidebar. */
public final class CommitRefNode implements RefTreeNode {
    @NotNull
    private final CommitId commitId;

    public CommitRefNode(@NotNull CommitId commitId) {
        this.commitId = commitId;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    @NotNull
    public String getName() {
        return commitId.getHash();
    }

    @Override
    public String toString() {
        return getName();
    }
}
