package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit to be rebased, as listed for the interactive rebase (oldest first).
 */
public final class TodoEntry {

    @NotNull
    public final CommitId commitId;
    @NotNull
    public final String message;
    /** False for a "fixup!"/"squash!" commit that the rebase dialog folds into the row before it (auto-squash). */
    public final boolean startsRow;

    /**
     * The fields are final, so an entry never changes after creation.
     */
    public TodoEntry(@NotNull CommitId commitId, @NotNull String message, boolean startsRow) {
        this.commitId = commitId;
        this.message = message;
        this.startsRow = startsRow;
    }
}
