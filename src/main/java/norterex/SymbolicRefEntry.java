/*
 * A ref entry for a symbolic ref that keeps the ref it points to, beside its own name and commit.
 * getTargetRef returns a name rebuilt with BranchName.of from the target's full name, not the
 * stored target object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A symbolic ref (like `refs/remotes/origin/HEAD`) and the ref it points to. */
public final class SymbolicRefEntry extends RefEntry {
    private final BranchName target;

    public SymbolicRefEntry(@NotNull BranchName branch, @Nullable CommitId commitId, @NotNull BranchName target) {
        super(branch, commitId);
        this.target = target;
    }

    @NotNull
    public BranchName getTarget() {
        return target;
    }

    @Override
    @NotNull
    public BranchName getTargetRef() {
        return BranchName.of(target.getFullName());
    }
}
