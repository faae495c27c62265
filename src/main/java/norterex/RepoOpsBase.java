package norterex;

import org.jetbrains.annotations.NotNull;

/** Base of the classes running repository operations through a client environment. */
public abstract class RepoOpsBase {
    @NotNull
    private final RepoContext4 context;

    protected RepoOpsBase(@NotNull RepoContext4 context) {
        this.context = context;
    }

    @NotNull
    protected RepoContext4 getContext() {
        return context;
    }
}
