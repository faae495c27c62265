/*
 * Wraps a StashEntry for the Branches tree. Both getName and toString come from the entry's
 * toString, so the tree shows whatever that returns.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A stash in the Branches sidebar. */
public final class StashRefNode implements RefTreeNode {
    @NotNull
    private final StashEntry stash;

    public StashRefNode(@NotNull StashEntry stash) {
        this.stash = stash;
    }

    @NotNull
    public StashEntry getStash() {
        return stash;
    }

    @Override
    @NotNull
    public String getName() {
        return stash.toString();
    }

    @Override
    public String toString() {
        return getName();
    }
}
