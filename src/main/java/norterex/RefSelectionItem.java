package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** A selected tag (or other non-branch ref) of the Branches view. */
public final class RefSelectionItem implements SelectionItem {
    private final BranchName ref;

    public RefSelectionItem(@NotNull BranchName ref) {
        this.ref = ref;
    }

    /** The branch items among the given selection items. */
    @NotNull
    public static List asBranches(@NotNull List items) {
        List branches = new ArrayList();
        for (Object item : items) {
            if (item instanceof BranchItem) {
                branches.add(item);
            }
        }
        return branches;
    }

    @NotNull
    public BranchName getBranch() {
        return ref;
    }

    @Override
    public String toString() {
        return String.valueOf(ref);
    }
}
