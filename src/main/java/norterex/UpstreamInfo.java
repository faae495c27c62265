package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The upstream of a local branch: the remote and the branch there that it is pushed to.
 */
public final class UpstreamInfo {

    @NotNull
    private final RefInfo remote;
    @NotNull
    private final BranchName branch;

    public UpstreamInfo(@NotNull RefInfo remote, @NotNull BranchName branch) {
        this.remote = remote;
        this.branch = branch;
    }

    @NotNull
    public RefInfo getRemote() {
        return remote;
    }

    @NotNull
    public BranchName getBranch() {
        return branch;
    }
}
