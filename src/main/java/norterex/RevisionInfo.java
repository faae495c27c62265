package norterex;

import org.jetbrains.annotations.Nullable;

/** The SVN revision a git-svn commit was made from. */
public final class RevisionInfo {
    private final long number;
    @Nullable
    private final CommitId commit;

    public RevisionInfo(long number) {
        this(number, null);
    }

    /** A revision with the commit it stands for (a Log row without a branch, checked out detached). */
    public RevisionInfo(long number, @Nullable CommitId commit) {
        this.number = number;
        this.commit = commit;
    }

    @Nullable
    public CommitId getCommit() {
        return commit;
    }

    public Long getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return "r" + number;
    }
}
