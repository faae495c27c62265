package norterex;

import org.jetbrains.annotations.NotNull;

/** A tag of a Mercurial repository as `hg sgbranches` lists it: global (.hgtags) or local, with its revision. */
public final class CommandRequest {
    private final BranchName name;
    private final CommitId commitId;
    private final boolean local;
    private final int revision;

    public CommandRequest(@NotNull BranchName name, @NotNull CommitId commitId, boolean local, int revision) {
        this.name = name;
        this.commitId = commitId;
        this.local = local;
        this.revision = revision;
    }

    @NotNull
    public BranchName getName() {
        return name;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    public boolean isLocal() {
        return local;
    }

    public int getRevision() {
        return revision;
    }

    @Override
    public String toString() {
        return name.getName();
    }
}
