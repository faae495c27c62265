/*
 * Wraps a stash entry as a row node. Nodes sort by the stash's name and print as the stash itself.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A stash row of the Branches view. */
public final class TagNode implements Comparable<TagNode> {
    @NotNull
    private final StashEntry stash;

    public TagNode(@NotNull StashEntry stash) {
        this.stash = stash;
    }

    @NotNull
    public StashEntry getStash() {
        return stash;
    }

    @Override
    public int compareTo(@NotNull TagNode other) {
        // Ordering uses the name alone, so two distinct stashes with the same name compare as 0.
        return stash.getName().compareTo(other.stash.getName());
    }

    @Override
    public String toString() {
        return stash.toString();
    }
}
