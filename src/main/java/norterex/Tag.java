/*
 * Holds one status-scan entry for a submodule or nested repository: its path in HEAD, its path in
 * the working tree, optional index entry data and a status code, all fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A submodule or nested repository the status scan reports, with its index state and working-tree state. */
public final class Tag {
    private final @NotNull Range headPath;
    private final @NotNull Range worktreePath;
    private final @Nullable EntryData entryData;
    private final @NotNull StatusCode status;

    public Tag(@NotNull Range headPath, @NotNull Range worktreePath, @Nullable EntryData entryData, @NotNull StatusCode status) {
        this.headPath = headPath;
        this.worktreePath = worktreePath;
        this.entryData = entryData;
        this.status = status;
    }

    public @NotNull Range getHeadPath() {
        return headPath;
    }

    public @NotNull Range getWorktreePath() {
        return worktreePath;
    }

    public @Nullable EntryData getEntryData() {
        return entryData;
    }

    public @NotNull StatusCode getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // The empty string makes the sum text, so two char codes are joined rather than added as
        // numbers. A blank replaces the type code when there is no entry data, so status M without
        // entry data prints as "M " and then the path.
        return status.getCode() + "" + (entryData != null ? entryData.getType().getCode() : ' ') + " " + worktreePath;
    }
}
