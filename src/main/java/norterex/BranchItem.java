package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A selected branch of the Branches view (local or remote) with what deleting it must know. */
public final class BranchItem implements SelectionItem {
    private final BranchName branch;
    private final BranchName tracking;
    private final boolean remote;
    private final boolean current;
    private final boolean unpushedCommits;

    public BranchItem(@NotNull BranchName branch, @Nullable BranchName tracking, boolean remote, boolean current, boolean unpushedCommits) {
        this.branch = branch;
        this.tracking = tracking;
        this.remote = remote;
        this.current = current;
        this.unpushedCommits = unpushedCommits;
    }

    /** The branch or tag selected in the context (the Branches view's), null for another selection. */
    @Nullable
    public static BranchItem of(@NotNull ActionContext context) {
        Selection selection = context.getItem(true);
        return selection != null && selection.getItem() instanceof BranchItem ? (BranchItem) selection.getItem() : null;
    }

    /** The branches of the given items. */
    @NotNull
    public static List refsOf(@NotNull List items) {
        List refs = new ArrayList(items.size());
        for (Object item : items) {
            refs.add(((BranchItem) item).getBranch());
        }
        return refs;
    }

    @NotNull
    public BranchName getBranch() {
        return branch;
    }

    /** The item's branch itself. */
    @NotNull
    @Override
    public List getBranches() {
        return List.of(new RemoteBranchEntry(branch, false));
    }

    /** The remote branch this local branch tracks, if any. */
    @Nullable
    public BranchName getTracking() {
        return tracking;
    }

    public boolean isRemote() {
        return remote;
    }

    /** Whether the branch is the checked-out one. */
    public boolean isCurrent() {
        return current;
    }

    public boolean hasUnpushedCommits() {
        return unpushedCommits;
    }

    @Override
    public String toString() {
        return String.valueOf(branch);
    }
}
