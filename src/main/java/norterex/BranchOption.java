package norterex;

import org.jetbrains.annotations.NotNull;

/** The current branch of a repository and the remote it pulls from. */
public final class BranchOption {
    private final BranchName branch;
    private final UrlEntry remoteInfo;

    public BranchOption(@NotNull BranchName branch, @NotNull UrlEntry remoteInfo) {
        this.branch = branch;
        this.remoteInfo = remoteInfo;
    }

    @NotNull
    public BranchName getBranch() {
        return branch;
    }

    @NotNull
    public UrlEntry getRemoteInfo() {
        return remoteInfo;
    }
}
