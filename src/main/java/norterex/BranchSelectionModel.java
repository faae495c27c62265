package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The branch chosen in a panel (e.g. the branch a commit will be pushed from).
 */
public final class BranchSelectionModel {

    @Nullable
    private BranchName selected;

    public void select(@Nullable BranchName branch) {
        selected = branch;
    }

    @Nullable
    public BranchName getSelected() {
        return selected;
    }
}
