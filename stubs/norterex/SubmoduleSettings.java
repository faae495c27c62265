// Stands in for the svngitkit submodule settings: how new SVN submodules track their branch (svn-submodules.followBranch in the root's git config).
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SubmoduleSettings {
    private final GitRepository repository;
    private final boolean followBranchByDefault;

    public SubmoduleSettings(@NotNull GitRepository repository, boolean followBranchByDefault) {
        this.repository = repository;
        this.followBranchByDefault = followBranchByDefault;
    }

    @NotNull
    public TrackingOptions getTrackingOptions() {
        return new TrackingOptions(repository.getRepository().getConfig()
                .getBoolean("svn-submodules", null, "followBranch", followBranchByDefault));
    }
}
