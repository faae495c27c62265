package norterex;

import org.jetbrains.annotations.Nullable;

/** The working-tree state the Files view shows (its files and their changes), once it is loaded. */
public interface RevisionHistory {
    @Nullable
    Commit getCurrentCommit();
}
