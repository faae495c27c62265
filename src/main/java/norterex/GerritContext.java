/*
 * Immutable holder of a remote commit id, an optional branch, conflict-side options and a forced
 * flag, with one getter per value. Only the branch is annotated as nullable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GerritContext {

    private final CommitId remoteRef;
    private final BranchName repository;
    private final ConflictSides options;
    private final boolean forced;

    public GerritContext(@NotNull CommitId remoteRef,
                         @Nullable BranchName repository,
                         @NotNull ConflictSides options,
                         boolean forced) {
        this.remoteRef = remoteRef;
        this.repository = repository;
        this.options = options;
        this.forced = forced;
    }

    @NotNull
    public CommitId getRemoteRef() {
        return this.remoteRef;
    }

    @Nullable
    public BranchName getRepository() {
        return this.repository;
    }

    @NotNull
    public ConflictSides getOptions() {
        return this.options;
    }

    public boolean isForced() {
        return this.forced;
    }
}
