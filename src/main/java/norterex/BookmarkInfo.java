package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A bookmark of a Mercurial repository, the commit it points to and the revision of that head. */
public final class BookmarkInfo {
    private final BranchName name;
    private final CommitId commitId;
    private final int headRevision;

    public BookmarkInfo(@NotNull BranchName name, @Nullable CommitId commitId, int headRevision) {
        this.name = name;
        this.commitId = commitId;
        this.headRevision = headRevision;
    }

    @NotNull
    public BranchName getName() {
        return name;
    }

    @Nullable
    public CommitId getCommitId() {
        return commitId;
    }

    public int getHeadRevision() {
        return headRevision;
    }

    @Override
    public String toString() {
        return name.getName();
    }
}
