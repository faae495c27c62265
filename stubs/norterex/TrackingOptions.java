// Stands in for the svngitkit submodule tracking options: whether an SVN submodule follows its branch or stays at its revision.
package norterex;

public final class TrackingOptions {
    private final boolean followBranch;

    public TrackingOptions(boolean followBranch) {
        this.followBranch = followBranch;
    }

    public boolean isFollowBranch() {
        return followBranch;
    }
}
