package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The commits a Log graph starts from, and the refs (branches, {@link BranchName#NONE} for a detached HEAD) they were chosen by. */
public final class LogRefs {
    @NotNull
    private final Set<CommitId> refs;
    @NotNull
    private final Set<BranchName> branches;

    public LogRefs(@NotNull Set<CommitId> refs, @NotNull Set<BranchName> branches) {
        this.refs = Collections.unmodifiableSet(refs);
        this.branches = Collections.unmodifiableSet(branches);
    }

    @NotNull
    public Set<CommitId> getRefs() {
        return refs;
    }

    @NotNull
    public Set<BranchName> getBranches() {
        return branches;
    }
}
