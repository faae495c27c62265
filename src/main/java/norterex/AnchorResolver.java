package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Finds the commit of an anchor for a Log about to be loaded: null while the repository has no HEAD yet (nothing to show). */
public final class AnchorResolver {
    @NotNull
    private final LogContext context;

    AnchorResolver(@NotNull LogContext context) {
        this.context = context;
    }

    @Nullable
    public CommitId resolve(@NotNull CommitAnchor anchor) {
        return context.getLayout().getHeadCommit() != null ? anchor.getCommitId() : null;
    }
}
