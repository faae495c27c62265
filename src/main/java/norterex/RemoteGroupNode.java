package norterex;

import org.jetbrains.annotations.NotNull;

/** The group of a remote's branches in the Branches sidebar. */
public interface RemoteGroupNode extends GroupNode {
    @NotNull
    RepoRemote getRemote();

    /** Whether the group is shown at the top level (not inside another group). */
    boolean isTopLevel();
}
