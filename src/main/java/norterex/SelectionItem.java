package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One selected item of a view (a branch, a tag, a commit or file row). Items without branches, sides or a remote keep the defaults. */
public interface SelectionItem {
    /** The branches ({@link RemoteBranchEntry}s) shown at this item. */
    @NotNull
    default List getBranches() {
        // An empty list means no branches are shown at the item.
        return Collections.emptyList();
    }

    @Nullable
    default ConflictSides getSides() {
        // Null means the item has no conflict sides.
        return null;
    }

    /** Whether the item is edited on its hosting remote (opened in the browser) rather than locally. */
    default boolean isEditedOnRemote() {
        return false;
    }

    @Nullable
    default BranchHandle getRemote() {
        // Null means the item belongs to no remote.
        return null;
    }
}
