package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection in the Log: the selected commit, the anchor it was reached from, how it was made, and (once the
 * Log resolved it) the selected row's item of a repository.
 */
public final class Selection implements ItemSelection, Item<CommitItemInfo> {

    @Nullable
    private final CommitId commitId;
    @Nullable
    private final CommitAnchor anchor;
    @NotNull
    private final SelectionMode mode;
    @Nullable
    private final SelectionItem item;
    @Nullable
    private final RepoKey key;
    private boolean active = true;

    public Selection(@Nullable CommitId commitId, @Nullable CommitAnchor anchor, @NotNull SelectionMode mode) {
        this(commitId, anchor, mode, null, null);
    }

    public Selection(@Nullable CommitId commitId, @Nullable CommitAnchor anchor, @NotNull SelectionMode mode, @Nullable SelectionItem item, @Nullable RepoKey key) {
        this.commitId = commitId;
        this.anchor = anchor;
        this.mode = mode;
        this.item = item;
        this.key = key;
    }

    /** The same commit selected again after the Log was reloaded; its item is resolved anew (under the Log's lock). */
    @NotNull
    public static Selection derive(@NotNull Selection selection, @NotNull Object lock) {
        synchronized (lock) {
            return new Selection(selection.commitId, selection.anchor, selection.mode, null, selection.key);
        }
    }

    /** The selection to restore once the views refreshed after an operation: the same commit, its item resolved anew. */
    @NotNull
    public Selection getRefresh() {
        return new Selection(commitId, anchor, mode, null, key);
    }

    @Nullable
    public CommitId getCommitId() {
        return commitId;
    }

    @Nullable
    public CommitAnchor getAnchor() {
        return anchor;
    }

    @NotNull
    public SelectionMode getMode() {
        return mode;
    }

    @Nullable
    public SelectionItem getItem() {
        return item;
    }

    /** The repository of the selected item. */
    @Nullable
    public RepoKey getKey() {
        return key;
    }

    /** Whether showing the selection makes its view the active one (false: it is shown without taking the focus). */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Nullable
    @Override
    public Object getValue() {
        return item;
    }

    /** The selected commit item, if the item is one. */
    @Nullable
    @Override
    public CommitItemInfo get() {
        return item instanceof CommitItemInfo ? (CommitItemInfo) item : null;
    }
}
