package norterex;

import org.jetbrains.annotations.Nullable;

/** What the selected repository has to pull: how many commits its tracked branch is ahead, and the branch with its remote. */
public final class ChangeSummary {
    private final int count;
    @Nullable
    private final BranchOption option;

    public ChangeSummary(int count, @Nullable BranchOption option) {
        this.count = count;
        this.option = option;
    }

    /** The number of commits to pull (known since the last fetch). */
    public int getCount() {
        return count;
    }

    /** The current branch and its remote, null if the branch tracks no remote. */
    @Nullable
    public BranchOption getOption() {
        return option;
    }
}
