package norterex;

import org.jetbrains.annotations.NotNull;

/** A push of commits of one repository to one remote. */
public final class PushRequest {
    private final GitFlowContext context;
    private final UrlEntry remote;
    private final PushTargets targets;
    private final PushMode mode;
    private final boolean prune;

    /** @param prune also delete the remote branches that no longer exist locally */
    public PushRequest(@NotNull GitFlowContext context, @NotNull UrlEntry remote, @NotNull PushTargets targets, @NotNull PushMode mode, boolean prune) {
        this.context = context;
        this.remote = remote;
        this.targets = targets;
        this.mode = mode;
        this.prune = prune;
    }

    @NotNull
    public GitFlowContext getContext() {
        return context;
    }

    @NotNull
    public UrlEntry getRemote() {
        return remote;
    }

    @NotNull
    public PushTargets getTargets() {
        return targets;
    }

    @NotNull
    public PushMode getMode() {
        return mode;
    }

    public boolean isPrune() {
        return prune;
    }
}
