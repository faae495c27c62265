// Stands in for the svngitkit submodule tracking entry: the SVN repository root a submodule tracks and whether it follows the branch.
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SvnTracking {
    private final SvnUrl root;
    private final boolean followBranch;

    public SvnTracking(@NotNull SvnUrl root) {
        this(root, false);
    }

    private SvnTracking(@NotNull SvnUrl root, boolean followBranch) {
        this.root = root;
        this.followBranch = followBranch;
    }

    @NotNull
    public static SvnTracking create(@NotNull SvnUrl root, @NotNull TrackingOptions options) {
        return new SvnTracking(root, options.isFollowBranch());
    }

    @NotNull
    public SvnUrl getRoot() {
        return root;
    }

    public boolean isFollowBranch() {
        return followBranch;
    }
}
