/*
 * Mutable record of one planned ref update: old and new commit ids, a target ref name, force and
 * delete permissions, plus a queued set and ahead and behind counts. The queued set starts empty
 * and both counts start at 0, for other code in the package to fill. toString shows the local ref
 * name.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RefUpdate {
    final CommitId oldId;
    final CommitId newId;
    final BranchName targetRefName;
    final boolean force;
    final boolean allowDelete;
    final Set queued;
    int ahead;
    int behind;
    /**
     * Read only by toString; targetRefName holds the other ref.
     */
    private final BranchName refName;

    protected RefUpdate(@NotNull BranchName localRef, @NotNull CommitId oldId, @NotNull BranchName targetRef, @NotNull CommitId newId, boolean force, boolean allowDelete) {
        this.queued = new HashSet();
        this.refName = localRef;
        this.oldId = oldId;
        this.targetRefName = targetRef;
        this.newId = newId;
        this.force = force;
        this.allowDelete = allowDelete;
    }

    @Override
    public String toString() {
        return this.refName.getName();
    }
}
