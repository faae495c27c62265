package norterex;

import org.jetbrains.annotations.NotNull;

/** A commit of the commit net: its id, its index in the net and its commit time. */
public interface Commit2 {
    @NotNull
    CommitId getCommitId();

    @NotNull
    default CommitId getId() {
        return getCommitId();
    }

    int getIndex();

    /** The commit time in milliseconds. */
    long getTime();
}
