package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One build of a Log graph: the repository state it is for, where the commits are read, and what the refresh asked for. */
public final class LogRequest {
    @NotNull
    private final GitFlowContext view;
    @NotNull
    private final RepoConfig repoConfig;
    @Nullable
    private final RefreshHint hint;

    public LogRequest(@NotNull GitFlowContext view, @NotNull RepoConfig repoConfig, @Nullable RefreshHint hint) {
        this.view = view;
        this.repoConfig = repoConfig;
        this.hint = hint;
    }

    @NotNull
    public GitFlowContext getView() {
        return view;
    }

    @NotNull
    public RepoConfig getRepoConfig() {
        return repoConfig;
    }

    /** The commit the Log has to include, or null. */
    @Nullable
    public CommitId getFocus() {
        return hint != null ? hint.getFocus() : null;
    }
}
